/*
 * Keeps the signed-in user's session and policy in static fields and drives login, storage opening
 * and logout. autoLogin restores the saved identity from the "config" preferences and calls
 * initConfig. initConfig first runs loadConfig, which decrypts and parses the stored policy into
 * these fields and derives userHash and fsPassword. It then opens or creates the user's encrypted
 * PrivacyZone store and keeps its native handle in fsHandle. connectAppGate tries the stored gate
 * servers one by one, and logout undoes the session: it removes stored keys, frees fsHandle,
 * clears queues, notifications and WebView data, and stops the service.
 */
package app.command;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import app.gate.AppGateAgent;
import app.gate.AppGateClient;
import app.protocol.LabelCounter;
import app.storage.StorageCleaner;
import app.storage.StorageFlags;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.MPService;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;
import com.jalbero.mobileplatform.util.BadgeIntentService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.DebugLog;
import app.util.FileUtil;
import app.util.PrefsStore;
import app.util.Rc4Crypto;
import lockscreen.LockScreenManager;

/**
 * Holds the session state and loads, opens and clears the user's configuration
 * and encrypted storage.
 */
public class AppSession {

    /**
     * Per-format document flags; nothing in this class assigns them, so they keep these defaults
     * unless other code sets them.
     */
    public static boolean tbsPptAllowed = false;
    public static boolean tbsXlsAllowed = false;

    public static boolean passwordEmpty = true;
    public static boolean tbsDocAllowed = false;
    public static boolean tbsPptxAllowed = false;

    public static boolean tbsDocxAllowed = false;
    public static boolean tbsXlsxAllowed = false;
    public static boolean tbsTxtAllowed = false;

    public static String serverUrlHttps = " https://portal.example";
    public static String serverUrlHttp = " http://portal.example";
    public static String defaultServerUrl = " https://portal.example";
    public static int loginMode = 1;
    public static int fontSizeIndex = 0;
    /**
     * mainKey is AES-decrypted by loadConfig, and userHash and fsPassword are both derived from it
     * there, so these fields only have values after loadConfig has run.
     */
    public static String mainKey = null;
    public static String userName = null;
    public static String password = null;
    /**
     * Restored by autoLogin from a hex string in preferences and passed through Rc4Crypto with a
     * fixed key; RC4 is a symmetric stream cipher, so the same call both encrypts and decrypts.
     */
    public static String clearPassword = null;
    public static String fsPassword = null;
    public static String userHash = null;
    public static String userDir = null;
    public static String defaultPassword = "DEFAULT_PASSWORD_PLACEHOLDER";
    public static String serverIp = null;
    public static int serverPort = 0;
    public static String fsSalt = null;
    public static boolean exportFileEnabled = false;
    public static boolean decryptModeEnabled = false;
    public static boolean userRight = false;
    /**
     * Used as a set of group IDs (every value is true), filled by loadConfig from "GroupIdList".
     * loadConfig never clears it first, so entries build up across calls until logout clears the
     * map.
     */
    public static  HashMap<Long,Boolean> groupIdMap  = new HashMap<>();
    public   static String company = null;
    public   static long offlineTime = -1;
    public static  int secretDegree = -1;
    public static  boolean decryptLevelOpen = false;
    public static  String checkPolicy = null;
    public static long userId = -1;
    public static  boolean appGateEnabled = false;
    public static  String  appGateServerList = null;
    /**
     * Built by loadConfig from "AppGateAgentList"; each agent gets an index counting up from 30000
     * in list order.
     */
    public static List<AppGateAgent> appGateAgentList = null;
    public static List<AppGateAgent> appGateAgentListVpn = null;

    /**
     * Count/label pairs parsed by loadConfig from "denseInfoList_xml"; cleared and refilled only
     * when that key is present and non-empty.
     */
    public  static List<LabelCounter> denseInfos  = new ArrayList<LabelCounter>();
    public static int denseVisibleCount = 0;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; loadConfig falls back to the same value when
     * "MaxDownloadFileSize" is unset.
     */
    public static long maxDownloadFileSize = 20*1024*1024;
    public static String pendingFileAction = null;
    public static String pendingFilePath = null;

    public static  boolean isGroupLoaded = false;
    public static int useWps = 0;
    public static long wpsOpenType = 0L;

    public static boolean screenWaterMarkEnabled = false;
    /**
     * The red default only lasts until loadConfig runs, which overwrites it with the stored value
     * or 0 when none is stored.
     */
    public static int screenWaterMarkColor = Color.rgb(255, 0, 0);
    public  static String screenWaterMarkText = "";
    public static int screenWaterFontSize = 0;
    public static int screenWaterMarkAlpha = 0;
    public static long screenWaterMarkEs = 0L;
    public static boolean screenWaterMarkUsedTime = false;
    public static boolean screenWaterMarkUsedName = false;

    public static String userNickName = "";

    public static int activityCount =0;
    /**
     * Set of module codes, filled and cleared the same way as groupIdMap, from "ModuleCodeList".
     */
    public  static HashMap<Integer,Boolean> moduleCodeMap  = new HashMap<Integer,Boolean>();
    public static final byte[] cipherKey = "PLACEHOLDER_RC4_KEY".getBytes();
    /**
     * Native handle returned by PrivacyZone.jniInit, with 0 meaning no store is open. Every
     * jniEncode and jniRename call here takes it, and logout frees it and resets it to 0.
     */
    public static long fsHandle = 0;
    /**
     * Set to true only at the end of a successful initConfig and to false by logout; autoLogin's
     * shortcut depends on it.
     */
    public static Boolean loggedIn = false;

    public static boolean hasStoredCredentials = false;



    /**
     * initConfig starts MPService when this is null, and logout calls stopSelf on it and nulls it;
     * this class never assigns a running service to it.
     */
    public static MPService mpService = null;

    /**
     * These static finals are computed when the class loads and call PlatformApp.getAppContext(),
     * so the application context must exist before AppSession is first touched.
     */
    public static final String cacheDirPath = PlatformApp.getAppContext().getCacheDir().getPath() + "/.tmp";

    /**
     * initConfig deletes this directory on every successful login.
     */
    public static final String externalTmpDirPath = Environment.getExternalStorageDirectory().toString() + "/.tmpDir/";

    /**
     * Root of per-user data on external storage; initConfig sets userDir to this plus "/" plus the
     * user name.
     */
    public static final String platformDataDir = Environment.getExternalStorageDirectory().toString() + "/" + ".trmoblieplartformDlp";

    /**
     * Deleted by logout.
     */
    public static final String ftpPath = PlatformApp.getAppContext().getFilesDir().getPath() + "/ftpPath";

    public static final String externalCachePath = externalCacheDirPath();

    /**
     * getExternalCacheDir returns null when external storage is unavailable, so externalCachePath
     * can be null and callers must check for it.
     */
    private static String externalCacheDirPath() {
        File dir = PlatformApp.getAppContext().getExternalCacheDir();
        return dir != null ? dir.getPath() : null;
    }

    /**
     * Read by logout to decide whether the older WebView password and icon databases are cleared
     * (API levels below 18).
     */
    private static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    public static boolean isSecureStorage = false;

    public static  boolean isAutoSync = false;

    public static  int  scanCount = 0;

    /**
     * Set to true only by connectAppGate, and only after both the gate login and the agent-list
     * fetch succeed.
     */
    public  static  boolean appGateConnected = false;
    public static int vpnFailCode = 0;


    /**
     * Returns true at once when a complete session is already in memory. Otherwise it reloads the
     * server address, credentials and clear password from preferences. It returns true without
     * opening storage when no user name or password is saved, and otherwise returns initConfig's
     * result. Any exception from initConfig is caught and printed, so the caller just sees false.
     */
    public static Boolean autoLogin(Context context) {
        WeakReference<Context> weakContext = new WeakReference<Context>(context);
        Boolean retCode = false;

        // Every part is needed for the shortcut: a server IP, a port that is neither 0 nor the -1
        // "missing" default used below, credentials, the main key, loggedIn and a service. If any
        // part is missing, everything is reloaded.
        if (AppSession.serverIp != null && -1 != AppSession.serverPort && AppSession.serverPort != 0 && AppSession.userName != null && AppSession.password != null
                && AppSession.mainKey != null && loggedIn && mpService != null) {
            return true;
        }
        SharedPreferences settings = PlatformApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        AppSession.serverIp = settings.getString("ServerIP", null);
        AppSession.serverPort = settings.getInt("ServerPort", -1);
        AppSession.userName = settings.getString("UserName", null);
        AppSession.password = settings.getString("Password", null);

        String tmpClearPsw =   settings.getString("clearPassword", null);
        if(tmpClearPsw !=null) {
            // If hexToBytes returns null, the stored string is kept unchanged as the clear
            // password.
            byte[] tmpBytes =  ByteUtils.hexToBytes(tmpClearPsw);
            if(tmpBytes !=null) {
                tmpBytes = Rc4Crypto.encryptBytes(tmpBytes, "PLACEHOLDER_RC4_KEY");
                tmpClearPsw =  new String(tmpBytes);
            }
        }
        AppSession.clearPassword = tmpClearPsw;

        // With no saved credentials there is nothing to restore, so the method reports success and
        // leaves loggedIn as it was.
        if (null == AppSession.userName || null == AppSession.password) {

            retCode = true;
        } else {
            try {
                retCode = initConfig(weakContext.get(), AppSession.userName, AppSession.password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retCode;
    }

    /**
     * Reads "AppGateServerList" straight from preferences, not from the appGateServerList field.
     * Entries are separated by '#' and each is "host:port". Servers are tried in order: a negative
     * login moves on to the next one, 0 fetches the agent list and ends the loop, and any positive
     * code ends it unconnected. Example: for "a:1#b:2", if a returns -1 and b returns 0 with a
     * fetch result of 0, the result is connected with 0 returned. Returns -6 when no list is
     * stored or a retry sleep is interrupted.
     */
    public static  int connectAppGate(){
        int ret = -1;
        // Resetting first means a failed attempt never leaves a flag set by an earlier success.
        appGateConnected =false;

        String strAppGateServerList =  PlatformApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("AppGateServerList",null);
        if(strAppGateServerList == null){
            return -6;
        }
        String[]  serverArray  = strAppGateServerList.split("#");
        for(String server : serverArray){
            String[] strs = server.split(":");
            if(strs !=null){
                String host = strs[0];
                int port =  Integer.parseInt(strs[1]);

                AppGateClient appGateClient  = new AppGateClient(host,port);

                ret = appGateClient.loginAppGate();

                System.out.printf("LoginAppGate_0x05(...) end ret = %d\n", ret);

                // Only -2 is retried, up to three more times 200 ms apart; other negative codes go
                // straight to the next server.
                if(ret == -2){
                    for(int i=0; i<3; i++){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return  -6;
                        }
                        ret = appGateClient.loginAppGate();

                        System.out.printf("LoginAppGate_0x05(...) end ret = %d\n", ret);
                        // Stops retrying at the first non-negative result; if all three retries
                        // fail, ret keeps the last negative code and the server is skipped.
                        if(ret<0){
                            continue;
                        }else{
                            break;
                        }
                    }
                }

                if(ret<0){
                    continue;
                }
                else if (ret==0){
                    // ret now holds the agent-list result, so the caller sees that code rather
                    // than the login's 0.
                    ret =    appGateClient.getAppAgentList();
                    if(ret<0){
                        System.out.printf("GetAppAgentList_0x06(...) end ret=%d\n", ret);
                        break;
                    }else{
                        appGateConnected =true;
                        break;
                    }
                }else {
                    // A positive login code ends the search without connecting and is returned as
                    // is.
                    break;
                }



            }
        }
        return  ret;


    }

    /**
     * Loads the stored policy and opens (or creates) the user's encrypted file system.
     */

    public static Boolean initConfig(Context context, String _userName, String _password) throws Exception {
        WeakReference<Context> weakContext = new WeakReference<Context>(context);
        SharedPreferences settings = PlatformApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        try {
            // loadConfig has to succeed first because it sets userName and fsPassword, which are
            // used below. Its failure is logged and rethrown with the original text before any
            // directory is created.
            loadConfig(_userName, _password);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logErrorTag("---加载策略","Exception:" + e.toString() );
            throw new Exception("---加载策略 Exception:" + e.toString());
        }


        // tmppwd is a fallback password built from the user name and fsSalt only, without mainKey:
        // an MD5 of prefix plus name, prefixed again, joined to fsSalt with the infix, then MD5
        // again. A store that opens with it is re-keyed to fsPassword further down.
        String name = userName;
        String salt = "SALT_PREFIX" + name;
        byte[] dataBytes = salt.getBytes();
        salt = CommonUtils.md5Hex(dataBytes);
        salt = "SALT_PREFIX" + salt;
        salt = salt + "SALT_INFIX" + fsSalt;
        dataBytes = salt.getBytes();
        String tmppwd = CommonUtils.md5Hex(dataBytes);
        boolean flag = false;



        // Layout: userDir/.fs holds the encrypted data, userDir/back holds a backup of the store
        // config, and the live config lives in the app cache under .config/<user>/.
        userDir = platformDataDir + "/" + _userName;

        File f_userPath = new File(userDir);
        if (! f_userPath.exists()){
            f_userPath.mkdirs();
        }

        File f_t = new File(PlatformApp.getAppContext().getCacheDir().getPath() + "/.config/" + _userName + "/");
        if (! f_t.exists()){
            f_t.mkdirs();
        }

        File f_back = new File(userDir + "/back");
        if (!f_back.exists()){
            f_back.mkdirs();
        }

        // A newly created .fs directory makes any cached config useless, so the cache copy is
        // deleted to force a restore from backup or a new store.
        File f_fs = new File(f_userPath + "/.fs");
        File f_fscfg = new File(f_t + "/.encfs6.xml");
        if (! f_fs.exists()){
            f_fs.mkdir();
            f_fscfg.delete();
        }


        File f_fsTmp = new File(f_fs + "/.encfs6.xml");
        boolean isDEC = false;

        // The config is looked for in the cache first, then in the backup. If neither exists,
        // jniCreate makes a new store whose config appears inside .fs. That config is copied to
        // back and then to the cache, removed from .fs, and isDEC is set so the default folders
        // get created.
        if (! f_fscfg.exists()){
            File f_backCfg = new File(f_back + "/.encfs6.xml");
            if (f_backCfg.exists()){
                CommonUtils.copyFile(f_backCfg, f_fscfg);
            }
            else{
                if (PrivacyZone.jniCreate(f_fs.toString(), fsPassword, 3) == PrivacyZone.jniFailure()) {
                    throw new Exception("There is somme exeception or error on init the FS ");
                }
                CommonUtils.copyFile(f_fsTmp, f_backCfg);
                CommonUtils.copyFile(f_backCfg, f_fscfg);
                f_fsTmp.delete();

                isDEC = true;

            }
        }

        if (fsPassword == null) {
            throw new Exception("There is somme exeception or error on init the FS ");
        }


        // Tries fsPassword first; a 0 handle means it failed, and tmppwd is tried next.
        long pFs = PrivacyZone.jniInit(f_fs.toString(), fsPassword, false, f_fscfg.toString());
        fsHandle = pFs;

        if (pFs == 0) {
            pFs = PrivacyZone.jniInit(f_fs.toString(), tmppwd, false, f_fscfg.toString());
            fsHandle = pFs;

            // Both passwords failed. The cached config and the whole user directory (backup
            // included) are wiped, and the layout is rebuilt so that a fresh store is created.
            // Both passwords are then tried once more, and a second double failure wipes the
            // directory again, recreates an empty userDir and throws.
            if (pFs == 0) {
                f_fscfg.delete();
                // flag only records whether the recursive delete worked, for the log line; it does
                // not change control flow.
                flag = FileUtil.deleteRecursively(userDir);
                String tmp = "delete:";

                DebugLog.logErrorTag("---initConfig_pFs==0",tmp + flag);

                userDir = platformDataDir + "/" + _userName;

                // 判断目录是否存在
                f_userPath = new File(userDir);
                if (!f_userPath.exists()) {
                    f_userPath.mkdirs();
                }

                f_t = new File(PlatformApp.getAppContext().getCacheDir().getPath() + "/.config/" + _userName + "/");
                if (!f_t.exists()) {
                    f_t.mkdirs();
                }

                f_back = new File(userDir + "/back");
                if (!f_back.exists()) {
                    f_back.mkdirs();
                }
                f_fs = new File(f_userPath + "/.fs");
                f_fscfg = new File(f_t + "/.encfs6.xml");
                if (!f_fs.exists()) {
                    f_fs.mkdir();
                    f_fscfg.delete();
                }


                if (!f_fscfg.exists()) {
                    File f_backCfg = new File(f_back + "/.encfs6.xml");
                    if (f_backCfg.exists()) {
                        CommonUtils.copyFile(f_backCfg, f_fscfg);
                    } else {
                        if (PrivacyZone.jniCreate(f_fs.toString(), fsPassword, 3) == PrivacyZone.jniFailure()) {
                            throw new Exception("There is somme exeception or error on init the FS ");
                        }
                        CommonUtils.copyFile(f_fsTmp, f_backCfg);
                        CommonUtils.copyFile(f_backCfg, f_fscfg);
                        f_fsTmp.delete();

                        isDEC = true;
                    }
                }
                if (fsPassword == null)
                    throw new Exception("There is somme exeception or error on init the FS ");

                pFs = PrivacyZone.jniInit(f_fs.toString(), fsPassword, false, f_fscfg.toString());
                fsHandle = pFs;

                // In this retry path a store that opens with tmppwd keeps its handle as is and is
                // not re-keyed to fsPassword.
                if (pFs == 0) {
                    pFs = PrivacyZone.jniInit(f_fs.toString(), tmppwd, false, f_fscfg.toString());
                    fsHandle = pFs;
                    if (pFs == 0) {
                        f_fscfg.delete();
                        FileUtil.deleteRecursively(userDir);
                        tmp = "delete:";
                        DebugLog.logErrorTag("---initConfig_pFs==0",tmp + flag);

                        userDir = platformDataDir + "/" + _userName;

                        // 判断目录是否存在
                        f_userPath = new File(userDir);
                        if (!f_userPath.exists()) {
                            f_userPath.mkdirs();
                        }
                        throw new Exception("There is somme exeception or error on init the FS ");
                    }
                }


            } else {
                // tmppwd opened the store. Its handle is released, and the cached config is copied
                // into .fs so jniChangePwd finds it there to switch the password from tmppwd to
                // fsPassword. The updated config is then copied to back and the cache, removed
                // from .fs, and the store is reopened with fsPassword.
                PrivacyZone.freeFS(pFs);
                CommonUtils.copyFile(f_fscfg, f_fsTmp);
                if (PrivacyZone.jniChangePwd(f_fs.toString(), tmppwd, fsPassword) != PrivacyZone.jniSuccess()) {
                    f_fscfg.delete();
                    throw new Exception("There is somme exeception or error on init the FS ");
                }
                File f_backCfg = new File(f_back + "/.encfs6.xml");
                CommonUtils.copyFile(f_fsTmp, f_backCfg);
                CommonUtils.copyFile(f_backCfg, f_fscfg);
                f_fsTmp.delete();

                pFs = PrivacyZone.jniInit(f_fs.toString(), fsPassword, false, f_fscfg.toString());
                fsHandle = pFs;

                // Only the cached config is deleted here; the backup survives, so the next login
                // restores from it.
                if (pFs == 0) {
                    f_fscfg.delete();
                    throw new Exception("There is somme exeception or error on init the FS ");
                }

            }


        }
        // New stores only: jniEncode maps each plain folder path from string resources to its
        // encoded on-disk path under fsHandle, and mkdirs creates it. This gives video, document,
        // picture and music folders.
        if (isDEC) {
            String newPath = context.getString(R.string.path_video);
            String path = PrivacyZone.jniEncode(fsHandle, newPath);
            File mkPathFile = new File(path);
            mkPathFile.mkdirs();

            newPath = context.getString(R.string.path_document);
            path = PrivacyZone.jniEncode(fsHandle, newPath);
            mkPathFile = new File(path);
            mkPathFile.mkdirs();

            newPath = context.getString(R.string.path_picture);
            path = PrivacyZone.jniEncode(fsHandle, newPath);
            mkPathFile = new File(path);
            mkPathFile.mkdirs();

            newPath = context.getString(R.string.path_music);
            path = PrivacyZone.jniEncode(fsHandle, newPath);
            mkPathFile = new File(path);
            mkPathFile.mkdirs();

        }



        // The common folder and its two subfolders are created only when the folder exists under
        // neither its Chinese nor its English name, so an existing one under either name is not
        // duplicated.
        String pathCom = "/常用";
        String path = PrivacyZone.jniEncode(fsHandle, pathCom);
        String pathOtherCou = "/Common";
        String otherCou = PrivacyZone.jniEncode(fsHandle, pathOtherCou);

        File fileCom = new File(path);
        File fileOtherCom = new File(otherCou);
        if (!fileCom.exists() && !fileOtherCom.exists()) {
            pathCom = context.getString(R.string.path_com);
            path = PrivacyZone.jniEncode(fsHandle, pathCom);
            fileCom = new File(path);
            if (!fileCom.exists()){
                fileCom.mkdirs();
            }

            pathCom = context.getString(R.string.path_com) + context.getString(R.string.path_weix);
            path = PrivacyZone.jniEncode(fsHandle, pathCom);
            fileCom = new File(path);
            if (!fileCom.exists()){
                fileCom.mkdirs();
            }

            pathCom = context.getString(R.string.path_com) + context.getString(R.string.path_qq);
            path = PrivacyZone.jniEncode(fsHandle, pathCom);
            fileCom = new File(path);
            if (!fileCom.exists()) {
                fileCom.mkdirs();
            }
        }


        // loggedIn is set only once the store is open; all failures above throw before reaching
        // here.
        loggedIn = true;
        boolean ret = true;

        // Removes leftover temporary and read-cache directories from earlier sessions.
        CommonUtils.deletePath(cacheDirPath);
        CommonUtils.deletePath(externalTmpDirPath);
        CommonUtils.deletePath(PlatformApp.getAppContext().getCacheDir().getPath() + "/app_read/");

        // Uses 60 when no timeout has been saved; logout removes this key only when cleanInfo is
        // true.
        int timeout = settings.getInt("Locksreen_timeout",60);
        LockScreenManager.getInstance().setTimeout(timeout);


        if (mpService == null) {
            Intent intent = new Intent();
            intent.setClass(PlatformApp.getAppContext(), MPService.class);
            intent.putExtra("SourceType", "FROME PLARTFORM");
            PlatformApp.getAppContext().startService(intent);
        }

        // Every failure path throws, so a normal return always carries true.
        return ret;
    }

    public static void renameFolders(Context context){
        // Moves default folders named in simplified Chinese, English or traditional Chinese to the
        // current resource names. The return values of jniRename are ignored, and a valid fsHandle
        // is needed, so call this after initConfig.
        WeakReference<Context> weakContext = new WeakReference<Context>(context);

        // 视频夹
        PrivacyZone.jniRename(fsHandle, "/视频",weakContext.get().getString(R.string.path_video));
        PrivacyZone.jniRename(fsHandle, "/Video", weakContext.get().getString(R.string.path_video));
        PrivacyZone.jniRename(fsHandle, "/視頻", weakContext.get().getString(R.string.path_video));
        PrivacyZone.jniRename(fsHandle, "/文档",weakContext.get().getString(R.string.path_document));
        PrivacyZone.jniRename(fsHandle, "/Document", weakContext.get().getString(R.string.path_document));
        PrivacyZone.jniRename(fsHandle, "/文檔",weakContext.get().getString(R.string.path_document));
        PrivacyZone.jniRename(fsHandle, "/图片",weakContext.get().getString(R.string.path_picture));
        PrivacyZone.jniRename(fsHandle, "/Image", weakContext.get().getString(R.string.path_picture));
        PrivacyZone.jniRename(fsHandle, "/圖片",weakContext.get().getString(R.string.path_picture));
        PrivacyZone.jniRename(fsHandle, "/音乐",weakContext.get().getString(R.string.path_music));
        PrivacyZone.jniRename(fsHandle, "/Music", weakContext.get().getString(R.string.path_music));
        PrivacyZone.jniRename(fsHandle, "/音樂",weakContext.get().getString(R.string.path_music));
        // 常用夹
        PrivacyZone.jniRename(fsHandle, "/常用",weakContext.get().getString(R.string.path_com));;
        PrivacyZone.jniRename(fsHandle, "/常用/WeChat",weakContext.get().getString(R.string.path_com) + "/" + weakContext.get().getString(R.string.path_weix));
        PrivacyZone.jniRename(fsHandle, "/Common", weakContext.get().getString(R.string.path_com));
        PrivacyZone.jniRename(fsHandle, "/Common/微信",weakContext.get().getString(R.string.path_com) + "/" + weakContext.get().getString(R.string.path_weix));
    }

    public static void loadConfig(String _userName, String _password)
            throws Exception {
        // Fills the session fields from the "config" preferences. MainKey and Company are
        // AES-decrypted with a fixed key through CommonUtils.decryptAes. Several defaults differ
        // from the field initializers, for example offlineTime becomes 0 instead of -1.
        Context context = PlatformApp.getAppContext();
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String encryptKey = "REPLACE_WITH_KEY";
        String encryptData;

        encryptData = settings.getString("MainKey", null);
        mainKey = CommonUtils.decryptAes(encryptData, encryptKey);
        encryptData = settings.getString("Company", null);
        company = CommonUtils.decryptAes(encryptData, encryptKey);
        // Stored as an int and widened to long.
        offlineTime = settings.getInt("offlineTime",0);
        secretDegree = settings.getInt("DegreeOfSecrets",0);
        exportFileEnabled = settings.getBoolean("IsEnableExportFile", false);
        decryptModeEnabled = settings.getBoolean("IsEnableDencryptMod", false);
        userRight = settings.getBoolean("UserRight", false);
        decryptLevelOpen = settings.getBoolean("IsOpenDecryptLevel", false);
        checkPolicy = settings.getString("CheckPolicy",null);
        userId = settings.getLong("UserID",-1);
        appGateServerList = settings.getString("AppGateServerList",null);
        appGateEnabled = settings.getBoolean("IsEnableAppGate", false);
        maxDownloadFileSize = settings.getLong("MaxDownloadFileSize", 20*1024*1024);
        useWps = settings.getInt("UseWPS",0);
        wpsOpenType = settings.getLong("WPSOpenType", 0L);
        screenWaterMarkEnabled = settings.getBoolean("isSetScreenWaterMark", false);
        screenWaterMarkColor = settings.getInt("screenWaterMarkColor", 0);
        screenWaterFontSize  = settings.getInt("screenWaterFontSize",0);
        screenWaterMarkAlpha =settings.getInt("screenWaterMarkAlpha",0);
        screenWaterMarkEs = settings.getLong("screenWaterMarkEs", 0);
        screenWaterMarkText = settings.getString("screenWaterMarkText","");
        screenWaterMarkUsedTime = settings.getBoolean("screenWaterMarkUsedTime", false);
        screenWaterMarkUsedName = settings.getBoolean("screenWaterMarkUsedName", false);
        userNickName = settings.getString("userNickName","");

        denseVisibleCount = settings.getInt("denseVisibleCount",0);
        // Records are separated by "%#%" and fields by "%:%", with the count first and the label
        // second. Example: "1%:%A%#%2%:%B" gives (1,"A") and (2,"B"). A missing key leaves
        // denseInfos unchanged, while an empty string throws. A non-numeric count throws
        // NumberFormatException out of loadConfig, which initConfig wraps.
        String infoListxml = settings.getString("denseInfoList_xml",null);

        DebugLog.logDebugTag("---platformConfig_loadPolicy","加载密级信息:" + infoListxml);
        if (infoListxml != null) {
            if (infoListxml.length() == 0) {
                throw new Exception("Get policy exception, check whether the server is properly upgraded");
            }
            denseInfos.clear();
            String[] strs = infoListxml.split("%#%");
            for ( String string : strs) {
                String[] strCols = string.split("%:%");
                if(strCols != null){
                    LabelCounter labelCounter = new LabelCounter();
                    labelCounter.setCount(Integer.parseInt(strCols[0]));
                    labelCounter.setLabel(strCols[1]);
                    denseInfos.add(labelCounter);
                }
            }
        }

        // The existing list is cleared and replaced only when the key is present; when the key is
        // absent, a previously built list is left empty rather than set to null. Example:
        // "h1:80#h2:81" gives agents with indices 30000 and 30001.
        String strAgentList =  settings.getString("AppGateAgentList",null);
        if(appGateAgentList != null){
            appGateAgentList.clear();
        }
        int appIndex = 30000;
        if(strAgentList != null) {
            appGateAgentList = new ArrayList<AppGateAgent>();
            String[] agentList = strAgentList.split("#");
            for ( String agentStr : agentList) {
                String[] cols = agentStr.split(":");
                if(cols!=null){
                    AppGateAgent appGateAgent = new AppGateAgent();
                    appGateAgent.host  = cols[0];
                    appGateAgent.port  = Integer.parseInt(cols[1]);
                    appGateAgent.index  = appIndex;
                    appIndex++;
                    appGateAgentList.add(appGateAgent);
                }
            }
        }

         // Same format for the VPN list; indices restart at 30000, so both lists use the same
         // range.
         strAgentList =  settings.getString("AppGateAgentListVPN",null);
        if(appGateAgentListVpn != null){
            appGateAgentListVpn.clear();
        }
         appIndex = 30000;
        if(strAgentList != null) {
            appGateAgentListVpn = new ArrayList<AppGateAgent>();
            String[] agentList = strAgentList.split("#");
            for ( String agentStr : agentList) {
                String[] cols = agentStr.split(":");
                if(cols!=null){
                    AppGateAgent appGateAgent = new AppGateAgent();
                    appGateAgent.host  = cols[0];
                    appGateAgent.port  = Integer.parseInt(cols[1]);
                    appGateAgent.index  = appIndex;
                    appIndex++;
                    appGateAgentListVpn.add(appGateAgent);
                }
            }
        }
        // IDs are colon-separated and blank entries are skipped. The first entry that does not
        // parse ends the loop but keeps the IDs already added. Example: "5::7:x:9" adds 5 and 7
        // only.
        String groupIds =  settings.getString("GroupIdList",null);
        if(groupIds != null && ! groupIds.trim().equals("")){
            String[]  groupIdArray = groupIds.split(":");
            Long id =0L;
            for(String tmp : groupIdArray){
                if(tmp.trim().equals("")) continue;
                try{
                    id = Long.parseLong(tmp);
                    groupIdMap.put(id,true);
                }catch (Exception e){
                    break;
                }
            }
        }
        // Parsed exactly like the group IDs, but as ints.
        String moduleCodeIds =  settings.getString("ModuleCodeList",null);
        if(moduleCodeIds != null && ! moduleCodeIds.trim().equals("")){
            String[]  moduleCodeIdArray = moduleCodeIds.split(":");
            int id =0;
            for(String tmp : moduleCodeIdArray){
                if(tmp.trim().equals("")) continue;
                try{
                    id = Integer.parseInt(tmp);
                    moduleCodeMap.put(id,true);
                }catch (Exception e){
                    break;
                }
            }
        }

        // userHash is the MD5 of mainKey plus the lower-cased name, so the case of the login name
        // does not change it. fsPassword is the MD5 of mainKey, userHash, the infix and fsSalt.
        // userName and password are set only after all parsing succeeded, so an exception leaves
        // the earlier values in place.
        String lowerUserName = _userName.toLowerCase();
        byte[] dataBytes = (mainKey + lowerUserName).getBytes();
        userName = _userName;
        password = _password;
        userHash = CommonUtils.md5Hex(dataBytes);
        dataBytes = (mainKey + userHash + "SALT_INFIX" + fsSalt).getBytes();
        fsPassword = CommonUtils.md5Hex(dataBytes);
    }

    public static Boolean logout(Context context,boolean cleanInfo) {

        // A null context returns false before any state is touched.
        if( context == null){
            return false;
        }
        // In workflow mode it logs out of the cloud server and drops the stored md5psw and UserId.
        // Otherwise it runs verifyLicense on a background thread that nobody waits for.
        if (PlatformApp.workflowMode) {
            CloudServerClient.getInstance(context).logout();
            PrefsStore.remove(context,"md5psw");
            PrefsStore.remove(context,"UserId");
        }else {
            Thread dev2web = new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudServerClient.verifyLicense();
                }
            });
            dev2web.start();
        }

        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Removes the policy keys that loadConfig reads, plus several more, but keeps ServerIP and
        // ServerPort. In-memory fields such as userName and mainKey are not cleared; the per-user
        // preferences name below depends on that.
        loggedIn = false;
        hasStoredCredentials = false;
        Editor editor = settings.edit();
        groupIdMap.clear();
        moduleCodeMap.clear();
        editor.remove("UserName");
        editor.remove("Password");
        editor.remove("MainKey");
        editor.remove("offlineTime");
        editor.remove("DegreeOfSecrets");
        editor.remove("Company");
        editor.remove("IsEnableLocksreen");//锁屏
        editor.remove("IsEnableExportFile");
        editor.remove("GroupIdList");
        editor.remove("IsEnableDencryptMod");//解密模式
        editor.remove("UserRight");
        editor.remove("IsOpenDecryptLevel");
        editor.remove("CheckPolicy");
        editor.remove("UserID");
        editor.remove("AppGateServerList");
        editor.remove("IsEnableAppGate");
        editor.remove("AppGateAgentListVPN");
        editor.remove("AppGateAgentList");
        editor.remove("VPN");
        editor.remove("GroupName");
        editor.remove("CompanyName");
        editor.remove("CompanyNumber");
        editor.remove("MaxDownloadFileSize");
        editor.remove("UseWPS");
        editor.remove("WPSOpenType");
        editor.remove("clearPassword");
        editor.remove("isSetScreenWaterMark");
        editor.remove("screenWaterMarkColor");
        editor.remove("screenWaterMarkText");
        editor.remove("screenWaterFontSize");
        editor.remove("screenWaterMarkAlpha");
        editor.remove("screenWaterMarkEs");
        editor.remove("screenWaterMarkUsedTime");
        editor.remove("screenWaterMarkUsedName");
        editor.remove("userNickName");
        editor.remove("denseInfoList_xml");
        editor.remove("denseVisibleCount");
        editor.remove("CompanyKeyMD5");
        editor.remove("ModuleCodeList");

        if(cleanInfo) {
            editor.remove("Locksreen_timeout");
        }
        // commit writes synchronously, so the keys are gone before the steps that follow.
        editor.commit();


        SharedPreferences settings1 = context.getSharedPreferences("histroy_filesearch", Context.MODE_PRIVATE);
        Editor editor1 = settings1.edit();
        editor1.clear();
        editor1.commit();

        // The handle is freed only once and reset to 0, so a repeated logout does not free it
        // again.
        if (fsHandle != 0) {
            PrivacyZone.freeFS(fsHandle);
            fsHandle = 0;
        }
        LockScreenManager.getInstance().reset();
        // A full clean also drops the passcode and the per-user preferences file, named by the MD5
        // of userName plus mainKey.
        if(cleanInfo) {
            LockScreenManager.getInstance().getPasscodeLock().savePasscode(null);
            settings1 = context.getSharedPreferences(CommonUtils.md5Hex((userName + mainKey).getBytes()), Context.MODE_PRIVATE);
            editor1 = settings1.edit();
            editor1.clear();
            editor1.commit();

        }
        PlatformApp.pendingQueue.clear();
        PlatformApp.finishedList.clear();
        PlatformApp.downloadList.clear();
        PlatformApp.downloadTasks.clear();


        // Any exception here, such as the application context not being a PlatformApp, is printed
        // and logout carries on.
        try {
            PlatformApp myApp = (PlatformApp)context.getApplicationContext();
            if (myApp.getApprovalCounts() != null){
                myApp.getApprovalCounts().setUserId(0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Cancels every notification ID from the current counter down to 0 and sets the badge
            // to 0; the ID list and counter are reset afterward.
            for (int i = PlatformApp.notificationId;i >= 0; --i) {

                PlatformApp.notificationManager.cancel(i);
            }
            context.startService(new Intent(context, BadgeIntentService.class).putExtra("badgeCount", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlatformApp.notificationIds.clear();
        PlatformApp.notificationId = 0;

        CommonUtils.deletePath(ftpPath);



        // Clears the "settings" preferences and WebView state: the cache through a throwaway
        // WebView, cookies, the history database, form data and HTTP auth. Below API 18 it also
        // clears saved passwords and icons, then sets StorageFlags and runs StorageCleaner. An
        // exception skips the rest of this block but not the rest of logout.
        try {

            SharedPreferences settings2 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            Editor editor2 = settings2.edit();
            editor2.clear();
            editor2.commit();

            WebView mWebView = new WebView(context);
            mWebView.clearCache(true);
            mWebView.destroy();

            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();

            context.deleteDatabase("historyManager");

            WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(PlatformApp.getAppContext());
            webViewDatabase.clearFormData();
            webViewDatabase.clearHttpAuthUsernamePassword();
            if (sdkVersion < 18) {
                webViewDatabase.clearUsernamePassword();
                WebIconDatabase webIconDatabase = WebIconDatabase.getInstance();
                webIconDatabase.removeAllIcons();
            }
            StorageFlags.setFlag(true);
            StorageCleaner.clearAll(context);
        }catch (Exception e2){
            e2.printStackTrace();
        }

        // The service is stopped last, and the method returns true whenever a context was given.
        if(mpService!= null){
            mpService.stopSelf();
            mpService=null;
        }
        return true;
    }






}
