/*
 * Decides at startup where the app goes next: the first-run privacy dialog, device registration,
 * server settings, login, passcode setup, or straight to the main or file screens. onStart shows
 * the policy dialog until "PrivacyPolicy" is stored in the "config" preferences. After that it
 * decrypts the stored keys, loads saved settings into static AppSession and PlatformApp fields,
 * and either routes an already logged-in session at once or runs a device check on a worker
 * thread. A passing device check leads into loginWithCredentials, whose callback handles the
 * login, dlpLogin and policy replies and ends in checkLockScreen or a fallback screen. Screen
 * changes are posted as Runnables to handler so they run on the main thread, and pendingMessage
 * carries an error text into the next screen's "MSG" extra.
 */
package com.jalbero.mobileplatform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.lddf;
import com.jalbero.mobileplatform.lockapp.PasscodeManagePasswordActivity;
import com.jalbero.mobileplatform.viewer.PolicyDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.command.AppSession;
import app.command.ByteUtils;
import app.command.CloudServerClient;
import app.command.CommonUtils;
import app.command.CrashReporter;
import app.command.ErrorMessages;
import app.command.X5Initializer;
import app.model.ApiConstants;
import app.manager.ResultCallback;
import app.presenter.WorkflowApi;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.DeviceId;
import app.util.LocaleWrapper;
import app.util.PrefsStore;
import app.util.Rc4Crypto;
import app.util.StatusBarUtil;

/**
 * Every route that leaves for another screen calls finish(), so the launcher leaves the back
 * stack. The passcode-setup route is the exception: it waits for onActivityResult and stays open
 * until then.
 */
public class Launcher extends AppCompatActivity {
    private final String tag = "Launcher";

    /**
     * Hidden in onCreate and made visible only when the background device check starts, so a
     * first-run or already-logged-in start never shows it.
     */
    ProgressBar progressBar = null;
    /**
     * Set just before a route runs. Each route Runnable copies it into the "MSG" extra and clears
     * it, so one message reaches one screen only.
     */
    String pendingMessage = null;
    /**
     * Built during activity construction, so it is bound to the main thread's looper. Runnables
     * posted from the worker thread or network callbacks therefore touch the UI on the main
     * thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Policy/device refusals arrive here with the localized text under "MSG"; it is shown on
            // the login screen.
            pendingMessage = msg.getData().getString("MSG");
            // Called directly instead of posted, because handleMessage already runs on the
            // handler's main thread.
            goToLogin.run();
        }
    };

    /**
     * Assigned to the "config" file in onStart. loginWithCredentials and checkLockScreen read it
     * without a null check, so they depend on onStart having reached that assignment first.
     */
    private SharedPreferences prefs = null;
    /**
     * Set in onCreate and passed to registerDevice and checkDevice.
     */
    private PlatformApp platformApp;

    // 保存在SharedPreferences中的登录信息
    String password = null;
    /**
     * The login fields are filled on the auto-login worker thread and read later by the network
     * callbacks.
     */
    String userName = null;
    String serverIp = null;
    /**
     * Holds the stored "clearPassword" after hex decoding and RC4, or the raw stored text when hex
     * decoding yields null.
     */
    String clearPassword = null;

    /**
     * -1 means no port is stored. The device check runs only when the port is greater than zero.
     */
    int serverPort = -1;
    /**
     * Copied to AppSession.loginMode. A value of 1, paired with policy code 7, replaces the error
     * text with the InfoUpding string.
     */
    int loginMode = 0;
    /**
     * Copied to AppSession.fontSizeIndex once a server address is known.
     */
    int fontSize = 0;
    /**
     * Guards the start chain in onStart, so it runs at most once per launcher instance.
     */
    private boolean autoLoginStarted = false;

    String statusText = "";

    /////////////////////////////////////////////////////////////////////////////////////

    // 进入设备注册
    Runnable goToDeviceRegister = new Runnable() {
        @Override
        public void run() {
            // Stored credentials are logged out before registration, so the registration screen
            // does not start with an old session still set.
            if (AppSession.hasStoredCredentials)
                AppSession.logout(Launcher.this, true);
            Intent intent = new Intent();
            if (pendingMessage != null) {
                intent.putExtra("MSG", pendingMessage);
                pendingMessage = null;
            }
            // The extra is attached before the target is chosen. Order does not matter here
            // because both only set fields on the same Intent.
            intent.setClass(getApplicationContext(), DeviceRegister.class);
            startActivity(intent);
            finish();
        }
    };

    // 进入服务器设置
    Runnable goToServerSetting = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ServerSetting.class);
            if (pendingMessage != null) {
                intent.putExtra("MSG", pendingMessage);
                pendingMessage = null;
            }
            startActivity(intent);
            finish();
        }
    };

    // 锁屏密码设置
    Runnable checkLockScreen = new Runnable() {
        @Override
        public void run() {
            // The auditor post is sent first, whichever branch follows.
            new WorkflowApi(Launcher.this).postAuditor();
            // The per-user lock store is named by the MD5 hex of userName followed by mainKey.
            // onActivityResult must build the same name, or a passcode saved there would not be
            // found on the next start.
            String key = CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey)
                    .getBytes());
            SharedPreferences prefLock = getSharedPreferences(key, MODE_PRIVATE);
            final Intent intent = new Intent();
            String lockpwd = null;
            if(prefLock != null){
                lockpwd = prefLock.getString("lockpwd", null);
            }
            // With a saved passcode, it is copied into the default preferences under "123". The
            // old "wp_app_lock_password_key" entry is removed, and the enable flag is mirrored
            // into "config", where onStart reads "IsEnableLocksreen" on a later launch.
            if(lockpwd != null){
                // A missing flag counts as enabled, so an existing passcode locks the app unless
                // it was switched off.
                boolean IsEnableLocksreen = prefLock.getBoolean("IsEnableLocksreen", true);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                        PlatformApp.getAppContext());
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString("123", lockpwd);
                editor.remove("wp_app_lock_password_key");
                editor.commit();

                editor = prefs.edit();
                editor.putBoolean("IsEnableLocksreen", IsEnableLocksreen);
                editor.commit();
                if (IsEnableLocksreen) {
                    // Any running lock screen is stopped before lock() is requested, so locking
                    // starts afresh.
                    PlatformApp.stopLockScreen();
                    PlatformApp.getLockManager().lock();
                }
                // "IMPORT" or "OPEN" routes to the matching file screen instead of MainActivity.
                // sessionReady is set only on the MainActivity route.
                if(AppSession.pendingFileAction != null && !AppSession.pendingFileAction.isEmpty()){
                    if("IMPORT".equals(AppSession.pendingFileAction)) {
                        intent.setClass(getApplicationContext(), ImportFileActivity.class);
                    } else if("OPEN".equals(AppSession.pendingFileAction)) {
                        intent.setClass(getApplicationContext(), OpenFileActivity.class);
                    }
                    startActivity(intent);
                }else{
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    PlatformApp.sessionReady = true;
                    startActivity(intent);
                }
                finish();
            }else {
                // No passcode yet: the passcode screen opens with type 0 under request code 0. The
                // launcher is not finished here, because onActivityResult continues the routing
                // when that screen returns.
                intent.setClass(getApplicationContext(), PasscodeManagePasswordActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("message", getString(R.string.lockScreenTitle));
                startActivityForResult(intent, 0);
            }
        }
    };

    // 进入登录界面
    Runnable goToLogin = new Runnable() {
        @Override
        public void run() {
            // Login is the fallback target for most failures in the chain, including policy
            // refusals delivered through handleMessage.
            Intent intent = new Intent();
            if (pendingMessage != null) {
                intent.putExtra("MSG", pendingMessage);
                pendingMessage = null;
            }
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////

    private void loginWithCredentials(final String userName, final String password, final String clearPassword) {
        // Without a saved user name and password, the whole chain is skipped and the login screen
        // opens.
        if (AppSession.hasStoredCredentials) {
            final CloudServerClient client = CloudServerClient.getInstance(this);
            prefs.getString("Password", "");
            client.loginWithPlainPassword(this, userName, clearPassword);
            // One listener dispatches on the reply type. A successful login calls checkDevice,
            // dlpLogin issues the account or policy requests, and the policy replies finish the
            // session setup. Any failure shows a toast and returns to login.
            client.setListener(new ResultCallback() {
                @Override
                public void onResult(String type, boolean success, String result) {
                    // login
                    if (type.equals(ApiConstants.loginPath)) {
                        if (success) {
                            // The device check sends fsSalt, computed in onStart, with the
                            // plain-text password rather than the stored one.
                            client.checkDevice(platformApp, AppSession.fsSalt, userName, clearPassword);
                        } else {
                            ToastUtils.showToastText(Launcher.this, -1, result);
                            handler.post(goToLogin);
                        }
                    }
                    // dlpLogin
                    else if (type.equals(ApiConstants.dlpLoginPath)) {
                        if (success) {
                            try {
                                // A missing company key is sent as an empty string.
                                String companyKey = prefs.getString("CompanyKeyMD5", "");
                                String version = PrefsStore.getVersion(Launcher.this);
                                // substring(1) drops the first character of the stored version, so
                                // "v3.1" is compared as "3.1". An empty version would throw here,
                                // and the surrounding catch turns that into a toast and the login screen.
                                if(AppUtils.isVersionInRange(version.substring(1, version.length()), ApiConstants.version303, null)){
                                    client.verifyAccount(userName, password, companyKey);
                                }else {
                                    client.requestPolicy(userName, password, companyKey);
                                }
                                client.getPolicy(userName, password);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToastText(Launcher.this, -1, e.toString());
                                handler.post(goToLogin);
                            }
                        } else {
                            ToastUtils.showToastText(Launcher.this, -1, result);
                            handler.post(goToLogin);
                        }
                    }
                    // policy
                    else if (type.equals(ApiConstants.policyPath)) {
                        if (success) {
                            // The reply text is parsed as a decimal status code.
                            Integer code = Integer.valueOf(result);
                            // On this path 3000 and 3001 mean the policy was accepted. The
                            // policyJson path below accepts only 1.
                            if (code == 3000 ||
                                    code == 3001) {
                                try {
                                    // If initConfig throws, the exception text becomes the login
                                    // screen's message. The return stops the temp-path deletion
                                    // and the lock check from running.
                                    AppSession.initConfig(Launcher.this, userName, password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pendingMessage = e.toString();
                                    handler.post(goToLogin);
                                    return;
                                }

                                // The directory at AppSession.ftpPath is deleted before the
                                // lock-screen check is posted.
                                CommonUtils.deletePath(AppSession.ftpPath);
                                handler.post(checkLockScreen);
                            } else {
                                String msg;
                                // -5 gets the commandError string, and any other code goes through
                                // localizeErrorCode. For example, code 7 with loginMode 0 shows
                                // the localized text for 7, while with loginMode 1 it shows
                                // InfoUpding.
                                if (code == -5)
                                    msg = getString(R.string.commandError);
                                else
                                    msg = ErrorMessages.localizeErrorCode(Launcher.this, code);
                                Message msgObj = new Message();
                                if (loginMode == 1 && code == 7)
                                    msg = getString(R.string.InfoUpding);
                                Bundle data = new Bundle();
                                data.putString("MSG", msg);
                                data.putInt("STAT", code);
                                msgObj.setData(data);
                                // The refusal goes through handleMessage, which stores the text
                                // and opens login.
                                handler.sendMessage(msgObj);
                            }
                        } else {
                            ToastUtils.showToastText(Launcher.this, -1, result);
                            handler.post(goToLogin);
                        }
                    }
                    // policyJson
                    else if (type.equals(ApiConstants.policyJsonPath)) {
                        if (success) {
                            Integer code = Integer.valueOf(result);
                            // Except for the accepted code, this branch mirrors the policy branch
                            // step for step. Changes to one usually belong in the other too.
                            if (code == 1) {
                                try {
                                    AppSession.initConfig(Launcher.this, userName, password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pendingMessage = e.toString();
                                    handler.post(goToLogin);
                                    return;
                                }

                                CommonUtils.deletePath(AppSession.ftpPath);
                                handler.post(checkLockScreen);
                            } else {
                                String msg;
                                if (code == -5)
                                    msg = getString(R.string.commandError);
                                else
                                    msg = ErrorMessages.localizeErrorCode(Launcher.this, code);
                                Message msgObj = new Message();
                                if (loginMode == 1 && code == 7)
                                    msg = getString(R.string.InfoUpding);
                                Bundle data = new Bundle();
                                data.putString("MSG", msg);
                                data.putInt("STAT", code);
                                msgObj.setData(data);
                                handler.sendMessage(msgObj);
                            }
                        } else {
                            ToastUtils.showToastText(Launcher.this, -1, result);
                            handler.post(goToLogin);
                        }
                    }
                }
            });
        } else {                // 进入登录界面
            // The post queues the route instead of running it inside the current call.
            handler.post(goToLogin);
        }
    }

    /**
     * Uses reflection in two separate try blocks, so a failure in one is printed without skipping
     * the other. The first only makes PackageParser$Package's String constructor accessible and
     * never calls it. The second sets mHiddenApiWarningShown on the current ActivityThread to
     * true, so the platform treats its hidden-API warning as already shown.
     */
    private void disableHiddenApiWarnings() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 进入离线登录模式
    private void enterOfflineMode() {
        // Offline mode sets offlineLogin and turns the auditor flag off before initConfig. It then
        // takes the same steps as an accepted policy, without any server call.
        PlatformApp.offlineLogin = true;
        PlatformApp.auditor = false;
        try {
            AppSession.initConfig(Launcher.this, userName, password);
        } catch (Exception e) {
            e.printStackTrace();
            pendingMessage = e.toString();
            handler.post(goToLogin);
            return;
        }

        CommonUtils.deletePath(AppSession.ftpPath);
        handler.post(checkLockScreen);
    }

    /////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public Resources getResources() {
        // When the system font scale is not 1, the resource configuration is replaced with
        // defaults, so layouts use scale 1 whatever the user's font setting. The check runs on
        // every getResources call.
        Resources resources = super.getResources();
        if(resources.getConfiguration().fontScale != 1){
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the passcode screen, request code 0, continues the
        // routing. A cancelled result leaves the launcher on screen.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
            // This name matches the one checkLockScreen builds, so the passcode saved here is the
            // one it finds on the next start.
            String key = CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes());
            SharedPreferences prefLock = getSharedPreferences(key, MODE_PRIVATE);
            if(prefLock != null){
                SharedPreferences.Editor editor = prefLock.edit();
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                        PlatformApp.getAppContext());
                // The value under "123" in the default preferences is saved into the per-user
                // store as "lockpwd". If it is absent, nothing is written, and the next start asks
                // for a passcode again.
                String lockpwd = defaultSharedPreferences.getString("123", null);
                if(lockpwd != null){
                    editor.putString("lockpwd", lockpwd);
                    editor.commit();
                }
            }
            // Routing matches checkLockScreen: a pending IMPORT or OPEN file action wins over
            // MainActivity, and sessionReady is set only on the MainActivity route.
            final Intent intent = new Intent();
            if(AppSession.pendingFileAction != null && !AppSession.pendingFileAction.isEmpty()){
                if("IMPORT".equals(AppSession.pendingFileAction)) {
                    intent.setClass(getApplicationContext(), ImportFileActivity.class);
                } else if("OPEN".equals(AppSession.pendingFileAction)) {
                    intent.setClass(getApplicationContext(), OpenFileActivity.class);
                }
                startActivity(intent);
            }else {
                PlatformApp.sessionReady = true;
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the scale reset from getResources before the framework handles the new
        // configuration.
        if(newConfig.fontScale != 1){
            this.getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created.
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is cast to PlatformApp, so the app must be declared with that
        // Application class.
        this.platformApp = (PlatformApp) getApplication();
        SharedPreferences policy = PlatformApp.getAppContext().getSharedPreferences("config", MODE_PRIVATE);
        String privacyPolicy = policy.getString("PrivacyPolicy", "");
        // Crash reporting and activity tracking start here only after consent was stored. On first
        // run, the agree button starts them instead.
        if (!privacyPolicy.equals("")){
            PlatformApp.addActivity(this);
            CrashReporter.getInstance().init(this);

            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        }
        // The super call comes after the consent-dependent setup, so crash reporting is active
        // before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        StatusBarUtil.setStatusBarTint(this,getResources().getColor(R.color.seek_thumb),0);

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar3);
        // Hidden until the background device check posts it visible.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same consent flag as onCreate. It is read again because onStart also runs when the
        // launcher returns to the foreground.
        SharedPreferences policy = PlatformApp.getAppContext().getSharedPreferences("config", MODE_PRIVATE);
        String privacyPolicy = policy.getString("PrivacyPolicy", "");
        // 第一次初始化
        if (privacyPolicy.equals("")){
            // First run: the dialog blocks everything else until the user agrees or declines.
            final PolicyDialog policyDialog = new PolicyDialog(this);
            policyDialog.showPolicyText("\t\t\t\t\u8bf7\u60a8\u4e86\u89e3\uff0c\u60a8\u9700\u8981\u6ce8\u518c\u3001\u5e76\u767b\u5f55SampleApp\u540e\u65b9\u53ef\u4f7f\u7528\u672c\u8f6f\u4ef6\u7684\u529f\u80fd\u3002\u60a8\u5728\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1\u65f6\uff0c\u6211\u4eec\u53ef\u80fd\u4f1a\u6536\u96c6\u548c\u4f7f\u7528\u60a8\u7684\u76f8\u5173\u4fe1\u606f\u3002\u6211\u4eec\u5e0c\u671b\u901a\u8fc7\u672c\u300a\u9690\u79c1\u653f\u7b56\u300b\u5411\u60a8\u8bf4\u660e\uff0c\u5728\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1\u65f6\uff0c\u6211\u4eec\u5982\u4f55\u6536\u96c6\u3001\u4f7f\u7528\u3001\u50a8\u5b58\u548c\u5206\u4eab\u8fd9\u4e9b\u4fe1\u606f\uff0c\u4ee5\u53ca\u6211\u4eec\u4e3a\u60a8\u63d0\u4f9b\u7684\u8bbf\u95ee\u3001\u66f4\u65b0\u3001\u63a7\u5236\u548c\u4fdd\u62a4\u8fd9\u4e9b\u4fe1\u606f\u7684\u65b9\u5f0f\u3002\u672c\u300a\u9690\u79c1\u653f\u7b56\u300b\u4e0e\u60a8\u6240\u4f7f\u7528\u7684\u670d\u52a1\u606f\u606f\u76f8\u5173\uff0c\u5e0c\u671b\u60a8\u4ed4\u7ec6\u9605\u8bfb\uff0c\u5728\u9700\u8981\u65f6\uff0c\u6309\u7167\u672c\u300a\u9690\u79c1\u653f\u7b56\u300b\u7684\u6307\u5f15\uff0c\u4f5c\u51fa\u60a8\u8ba4\u4e3a\u9002\u5f53\u7684\u9009\u62e9\u3002\u672c\u300a\u9690\u79c1\u653f\u7b56\u300b\u4e2d\u6d89\u53ca\u7684\u76f8\u5173\u6280\u672f\u8bcd\u6c47\uff0c\u6211\u4eec\u5c3d\u91cf\u4ee5\u7b80\u660e\u627c\u8981\u7684\u8868\u8ff0\uff0c\u5e76\u63d0\u4f9b\u8fdb\u4e00\u6b65\u8bf4\u660e\u7684\u94fe\u63a5\uff0c\u4ee5\u4fbf\u60a8\u7684\u7406\u89e3\u3002\n\n\u300aSampleApp\u9690\u79c1\u653f\u7b56\u300b");
            policyDialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Agreeing starts the services that onCreate skipped and computes fsSalt. It
                    // then commits "PrivacyPolicy" before opening DeviceRegister. The launcher
                    // stays open, so coming back to it runs onStart again and now takes the
                    // consent-stored branch.
                    CrashReporter.getInstance().init(Launcher.this);

                    CrashReport.initCrashReport(Launcher.this, "YOUR_BUGLY_APP_ID", false);
                    PlatformApp.addActivity(Launcher.this);

                    X5Initializer.initialize();

                    AppSession.fsSalt = new DeviceId(Launcher.this).getDeviceId2();
                    SharedPreferences.Editor editor = PlatformApp.getAppContext().getSharedPreferences("config", MODE_PRIVATE).edit();
                    editor.putString("PrivacyPolicy", "true");
                    editor.commit();

                    startActivity(new Intent(Launcher.this,DeviceRegister.class));
                    policyDialog.dismissDialog();
                }
            });
            policyDialog.setDisagreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining ends the whole process.
                    System.exit(0);
                    policyDialog.dismissDialog();
                }
            });

        }
        else {
            // The start chain runs once per launcher: a restart, such as the return from the
            // passcode screen whose result onActivityResult handles, must not navigate again.
            if (autoLoginStarted)
                return;
            // Set before any work, so a later onStart returns at the guard even if this pass is
            // still waiting on the network.
            autoLoginStarted = true;
            X5Initializer.initialize();

            // fsSalt comes from DeviceId and is sent with registerDevice and checkDevice.
            AppSession.fsSalt = new DeviceId(this).getDeviceId2();

            disableHiddenApiWarnings();

            // 读取保存在SharedPreferences中的主密钥和公司密钥
            SharedPreferences prefsFile = PlatformApp.getAppContext()
                    .getSharedPreferences("config", MODE_PRIVATE);
            // Both values are stored encrypted. An empty or undecryptable value leaves its
            // decrypted string empty, and the start continues.
            String encryMainKey = prefsFile.getString("MainKey", "");
            String encrypKey = prefsFile.getString("Company", "");

            // 初始化
            String decryMainKey = "";
            try {
                decryMainKey = CommonUtils.decryptAes(encryMainKey, "REPLACE_WITH_KEY");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A fixed-size buffer is the default. The decrypted company key replaces it only when
            // its string length exceeds 51202. For example, a 51202-character key keeps the
            // default buffer, and a 51203-character key is used.
            byte[] keyBytes = new byte[51714];
            String decryKey = "";
            try {
                if (!encrypKey.equals("")) {
                    decryKey = CommonUtils.decryptAes(encrypKey, "REPLACE_WITH_KEY");
                    if (!decryKey.equals("") && decryKey.length() > 51202)
                        keyBytes = decryKey.getBytes();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Every branch calls InitPwdLstDlp3 with the same arguments except the main key. An
            // empty main key is passed only when the stored version passes the version303 check
            // and moduleCodeMap has no entry for 20.
            int page = 0;
            String version = PrefsStore.getVersion(this);
            if (!version.equals("")) {
                if (AppUtils.isVersionInRange(version.substring(1, version.length()), ApiConstants.version303, null)) {
                    if (AppSession.moduleCodeMap.get(20) != null) {
                        page = lddf.InitPwdLstDlp3(0, 0, 0, decryMainKey, "", 0, 0, keyBytes);
                    } else {
                        page = lddf.InitPwdLstDlp3(0, 0, 0, "", "", 0, 0, keyBytes);
                    }
                } else {
                    page = lddf.InitPwdLstDlp3(0, 0, 0, decryMainKey, "", 0, 0, keyBytes);
                }
            } else {
                page = lddf.InitPwdLstDlp3(0, 0, 0, decryMainKey, "", 0, 0, keyBytes);
            }
            // A non-zero result shows a toast only when a company key was decrypted and the result
            // is not -20. A non-zero result with no company key stays silent.
            if (page != 0) {
                if (!decryKey.isEmpty() && page != -20)
                    ToastUtils.showToastText(Launcher.this, -1, "密钥异常");
            }

            // 读取全局登陆、服务器信息
            Intent intent = new Intent();

            // This assignment is what loginWithCredentials and checkLockScreen later rely on.
            prefs = PlatformApp.getAppContext().getSharedPreferences("config", MODE_PRIVATE);
            if (prefs != null) {
                AppSession.userName = prefs.getString("UserName", null);
                PlatformApp.languageCode = PrefsStore.getLanguage(this);
                AppSession.tbsPptAllowed = prefs.getBoolean("TBS_ppt", false);
                AppSession.tbsPptxAllowed = prefs.getBoolean("TBS_pptx", false);
                AppSession.tbsDocAllowed = prefs.getBoolean("TBS_doc", false);
                AppSession.tbsDocxAllowed = prefs.getBoolean("TBS_docx", false);
                AppSession.tbsXlsAllowed = prefs.getBoolean("TBS_xls", false);
                AppSession.tbsXlsxAllowed = prefs.getBoolean("TBS_xlsx", false);
                AppSession.tbsTxtAllowed = prefs.getBoolean("TBS_txt", false);
                String psw = prefs.getString("clearPassword", "");
                if (!psw.isEmpty()) {
                    AppSession.passwordEmpty = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("TBS_txt", false);
                    editor.commit();
                } else
                    AppSession.passwordEmpty = true;
                // Net effect of the two steps: passwordEmpty ends true only when the stored
                // clearPassword is empty and "TBS_txt" is true. A non-empty clearPassword forces
                // false and also resets "TBS_txt" to false on disk.
                if (AppSession.passwordEmpty) {
                    AppSession.passwordEmpty = prefs.getBoolean("TBS_txt", false);
                }
                // Logs the final passwordEmpty value after both steps.
                DebugLog.logDebugTag("-test 0106", "isPswEmpty:" + AppSession.passwordEmpty);
                PlatformApp.groupName = prefs.getString("GroupName", "");
                PlatformApp.companyName = prefs.getString("CompanyName", "");
                PlatformApp.companyNumber = prefs.getString("CompanyNumber", "");
                PlatformApp.userNickName = prefs.getString("userNickName", "");
                // Defaults to display mode 1 when nothing is stored.
                PlatformApp.nameDisplayMode = prefs.getInt("OperatorDisplayMode", 1);
                PlatformApp.refusePermission = prefs.getBoolean("RefusePermission", false);
                PlatformApp.jsonPolicy = prefs.getBoolean("IsJsonPolicy", false);
            }

            // 获取屏幕高宽
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The display size is recorded before any route, so every later screen can read it.
            PlatformApp.displayWidth = wm.getDefaultDisplay().getWidth();
            PlatformApp.displayHeight = wm.getDefaultDisplay().getHeight();

            // An existing session skips the network entirely. The lock manager starts only if the
            // stored flag is true, and the user is sent straight to the file or main screen.
            if (AppSession.loggedIn) {
                // 开启锁屏服务
                boolean IsEnableLocksreen = prefs.getBoolean("IsEnableLocksreen", false);
                if (IsEnableLocksreen) {
                    PlatformApp.getLockManager().start();
                }
                if(AppSession.pendingFileAction != null && !AppSession.pendingFileAction.isEmpty()){
                    if("IMPORT".equals(AppSession.pendingFileAction)) {
                        intent.setClass(getApplicationContext(), ImportFileActivity.class);
                    } else if("OPEN".equals(AppSession.pendingFileAction)) {
                        intent.setClass(getApplicationContext(), OpenFileActivity.class);
                    }
                    startActivity(intent);
                }   else {
                    PlatformApp.sessionReady = true;
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
            else {
                // 尝试自动注册调用
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This code runs on a worker thread, so the progress bar is shown through
                        // the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        if (prefs != null) {
                            userName = prefs.getString("UserName", null);
                            password = prefs.getString("Password", null);
                            serverIp = prefs.getString("ServerIP", null);
                            serverPort = prefs.getInt("ServerPort", -1);
                            loginMode = prefs.getInt("LoginMode", 0);
                            fontSize = prefs.getInt("FontSize", 0);

                            // clearPassword is stored as hex text. For example, "0a1b" becomes the
                            // bytes 0x0a 0x1b, and RC4 with the fixed key turns them back into the
                            // password string.
                            String pwTmp = prefs.getString("clearPassword", null);
                            if (null != pwTmp) {
                                byte[] pswByte = ByteUtils.hexToBytes(pwTmp);
                                if (pswByte != null) {
                                    byte[] encryptResult = Rc4Crypto.encryptBytes(pswByte, "PLACEHOLDER_RC4_KEY");
                                    pwTmp = new String(encryptResult);
                                }
                            }
                            clearPassword = pwTmp;
                        }

                        // Both a user name and a password must be stored. Both
                        // loginWithCredentials and goToDeviceRegister read this flag.
                        if (password != null && userName != null)
                            AppSession.hasStoredCredentials = true;
                        else
                            AppSession.hasStoredCredentials = false;

                        // A usable server needs an IP and a positive port. Without one, the app
                        // goes to device registration.
                        if (serverIp != null && serverPort > 0) {
                            AppSession.serverIp = serverIp;
                            AppSession.serverPort = serverPort;
                            AppSession.loginMode = loginMode;
                            AppSession.fontSizeIndex = fontSize;

                            PlatformApp.workflowMode = true;
                            CloudServerClient client = CloudServerClient.getInstance(Launcher.this);
                            // Registration is sent with fsSalt and otherwise empty fields. Only
                            // the devicePath reply is acted on by this listener.
                            client.registerDevice(platformApp, AppSession.fsSalt, "", "", (short) 2, (byte) 0, "");
                            client.setListener(new ResultCallback() {
                                @Override
                                public void onResult(String type, boolean success, String result) {
                                    DebugLog.logDebugTag("---Launcher_验证" ,"type:"+type);
                                    if (type.equals(ApiConstants.devicePath)) {
                                        if (success) {
                                            Integer code = Integer.valueOf(result);
                                            // Code 1 means the device is accepted and login
                                            // proceeds. Any other code becomes a localized message
                                            // on the registration screen.
                                            if (code == 1) {
                                                loginWithCredentials(userName, password, clearPassword);
                                            } else {
                                                pendingMessage = ErrorMessages.localizeErrorCode(Launcher.this, code);
                                                handler.post(goToDeviceRegister);
                                            }
                                        } else {
                                            // If the server cannot be reached, users for whom
                                            // PrefsStore allows offline mode continue offline.
                                            // Everyone else gets a toast and the server settings
                                            // screen.
                                            if (PrefsStore.isOfflineModel(Launcher.this, userName)) {
                                                enterOfflineMode();
                                            } else {
                                                ToastUtils.showToastText(Launcher.this, -1, result);
                                                handler.post(goToServerSetting);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            handler.post(goToDeviceRegister);
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleWrapper before anything else, so this activity's
        // resources come from the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
    }

}
