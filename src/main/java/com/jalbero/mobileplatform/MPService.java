/*
 * Runs an Android service that keeps a saved login alive, answers credential queries from other
 * apps, and drives a periodic heartbeat. onCreate restores saved credentials, logs in on a
 * background thread and schedules a repeating alarm whose intent carries heartbeatAction. Each
 * delivery of that alarm reaches onStart, which starts a PollingThread. The thread checks the
 * session with the server, refreshes policy, enforces an offline deadline, and every ten minutes
 * refreshes the gateway agent list. Remote callers reach the getters through RemoteServiceStub,
 * and each getter first requires the caller's token to equal AppSession.defaultPassword; state is
 * shared through static AppSession fields and the "config" SharedPreferences file.
 */
package com.jalbero.mobileplatform;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService;

import java.util.ArrayList;
import java.util.List;

import app.command.AlarmScheduler;
import app.command.AppSession;
import app.command.ByteUtils;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.proxy.ProxyServer;
import app.model.ApiConstants;
import app.model.AuditableFlow;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Rc4Crypto;
import app.presenter.WorkflowApi;
import app.manager.ResultCallback;
import app.gate.AppGateAgent;

public class MPService extends Service {
    String logTag = "MPService";
    private RemoteServiceStub stub;
    private SharedPreferences prefs;
    private PlatformApp platformApp;
    private Boolean enabled = true;
    /**
     * Returns AppSession.fsPassword only when pkg matches AppSession.defaultPassword and attch and
     * config match the session's userHash and userName; any mismatch returns null. A null pkg, or
     * a null attch once pkg matches, throws NullPointerException instead.
     */
    public String getKeyValue(String pkg, String config, String attch) {
        if (!pkg.equals(AppSession.defaultPassword))
            return null;
        if (attch.equals(AppSession.userHash) && config.equals(AppSession.userName)) {
            return AppSession.fsPassword;
        }
        return null;
    }
    /**
     * Applies the same three checks as getKeyValue but yields the ".fs/" directory under
     * AppSession.userDir, so a userDir of "/data/u1" gives "/data/u1/.fs/".
     */
    public String getFsPath(String pkg, String config, String attch) {
        if (!pkg.equals(AppSession.defaultPassword))
            return null;
        if (attch.equals(AppSession.userHash) && config.equals(AppSession.userName)) {
            return AppSession.userDir+"/.fs/";
        }
        return null;
    }
    /**
     * After the token check, hands out AppSession.userHash only while AppSession.loggedIn is true,
     * so a caller gets null before a login completes or after a logout.
     */
    public String getUserNameFor(String src){
        if(!src.equals(AppSession.defaultPassword))
            return null;
        if(AppSession.loggedIn){
            return AppSession.userHash;
        }
        return null;
    }
    /**
     * Uses the same gate as getUserNameFor, but the value returned is AppSession.userName, which
     * is the value getKeyValue and getFsPath compare their config argument against.
     */
    public String getPasswordFor(String src){
        if(!src.equals(AppSession.defaultPassword))
            return null;
        if(AppSession.loggedIn){
            return AppSession.userName;
        }
        return null;
    }
    /**
     * Passed to AlarmScheduler.scheduleRepeating each time the heartbeat is scheduled, in whatever
     * unit that scheduler uses.
     */
    private int alarmInterval = 90;
    /**
     * Multiplied by 1000 in PollingThread, so 300 takes five minutes off the remaining offline
     * window.
     */
    private int deadlineGraceSec = 300; // 格外账期（秒），系统时间被回调时从剩余离线账期中扣除
    private Handler handler;
    /**
     * Static, so the value survives across PollingThread runs. onCreate resets it to the creation
     * time, which makes the first gateway refresh wait ten minutes.
     */
    private static long lastPollTime = 0;
    /**
     * Keeps startPollers from starting a second set of ProxyServer threads. onDestroy resets it
     * only when pollThreads was non-null.
     */
    private boolean listenersStarted = false;
    private List<ProxyServer> pollThreads = null;

    /**
     * Starts one ProxyServer thread per entry in AppSession.appGateAgentList, using the entry's
     * host, port and index, and keeps the threads in pollThreads so onDestroy can shut them down.
     * It returns without change when the threads are already running, when the gateway is
     * disabled, or when the list is null or empty. In those cases listenersStarted stays false, so
     * the next heartbeat in onStart tries again.
     */
    private void startPollers() {
        if (listenersStarted) {
            return;
        }
        if (!AppSession.appGateEnabled) {
            return;
        }
        if ((AppSession.appGateAgentList == null) || (AppSession.appGateAgentList.size() < 1)) {
            return;
        }
        pollThreads = new ArrayList<>();
        for (AppGateAgent agent : AppSession.appGateAgentList) {
            Thread thread = new ProxyServer(agent.host, agent.port, agent.index);
            thread.start();
            pollThreads.add((ProxyServer) thread);
        }
        listenersStarted = true;
    }

    /**
     * Returned to callers that identify as the platform. It declares no methods, so it exposes
     * none of the credential getters.
     */
    public class PlatformBinder extends Binder {

    }

    /**
     * AIDL stub handed to outside clients. Each method only forwards to the matching outer method,
     * which applies the token check. Argument names shift on the way: sendRequest's config arrives
     * as pkg in getKeyValue, pass arrives as config, and hash arrives as attch; sendUpdate maps
     * the same way into getFsPath.
     */
    public class RemoteServiceStub extends IMPservice.Stub {
        @Override
        public String sendRequest(String config,String pass, String hash) throws RemoteException {
            return MPService.this.getKeyValue(config,pass,hash);
        }
        @Override
        public String sendUpdate(String config,String pass, String hash) throws RemoteException {
            return MPService.this.getFsPath(config,pass,hash);
        }

        @Override
        public boolean checkPermission(String src) throws RemoteException {
            return MPService.this.tryAutoLogin(src);
        }
        @Override
        public String getValue(String src) throws RemoteException {
            return MPService.this.getUserNameFor(src);
        }
        @Override
        public String getStatus(String src) throws RemoteException {
            return MPService.this.getPasswordFor(src);
        }
    }

    /**
     * Rebuilds a session from saved preferences when none is active. The hex "clearPassword" is
     * decoded and run through Rc4Crypto with a fixed key, and the result is sent with "UserName"
     * and "Password" to CloudServerClient.login. Success requires a login result of 1 followed by
     * an AppSession.initConfig call that does not throw. Any exception is swallowed and reported
     * as false. It also returns false when already logged in.
     */
    public boolean autoLogin() {
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        if(!AppSession.loggedIn && prefs!=null){
            String pwd = prefs.getString("clearPassword", null);
            String username = prefs.getString("UserName", null);
            String password = prefs.getString("Password",null);
            int logReult = 0;
            // When there is no clearPassword, or hexToBytes returns null, the stored string is
            // sent as is, possibly null.
            String encPassword = pwd;
            if(pwd!=null){
                byte[] byPwd = ByteUtils.hexToBytes(pwd);
                if(byPwd!=null){
                    byte[] encData = Rc4Crypto.encryptBytes(byPwd, "PLACEHOLDER_RC4_KEY");
                    encPassword = new String(encData);
                }
            }
            try {
                if(password!=null && username!=null){
                    logReult = CloudServerClient.login(platformApp,username,password,encPassword);
                    if(logReult==1){
                        AppSession.initConfig(this,username,password);
                        return true;
                    }
                }
            } catch (Exception e) {

            }
        }
        return false;
    }
    /**
     * Remote callers without the shared token get false without any login attempt.
     */
    public boolean tryAutoLogin(String src){
        if(!src.equals(AppSession.defaultPassword))
            return false;
        return autoLogin();
    }

    @Override
    public IBinder onBind(Intent intent) {
        String sourcetype = intent.getStringExtra("SourceType");
        if (sourcetype != null && sourcetype.equals("FROME PLARTFORM")) {
            Log.i(logTag, "FROME PLARTFORM");
            return new PlatformBinder();
        }
        Log.i(logTag, "FROME SDK");
        return new RemoteServiceStub();
    }
    /**
     * Used only as the content intent of the foreground notification, so tapping the notification
     * opens whichever activity handles this action.
     */
    protected final Intent serviceEventIntent = new Intent("com.jalbero.mobileplatform.broadcast.action.serviceevent");
    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the ten-minute gateway refresh interval from service creation.
        lastPollTime = System.currentTimeMillis();
        // On devices whose Build.MANUFACTURER matches, the service is promoted to the foreground
        // with an ongoing notification. The id 1212 identifies that notification to the system.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "jalbero_id");
            mBuilder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.foregroundNoteEx))
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(this, 0, serviceEventIntent, PendingIntent.FLAG_IMMUTABLE));
            startForeground(1212,mBuilder.build());
        }

        platformApp = (PlatformApp) getApplication();
        stub = new RemoteServiceStub();
        // Publishes the running instance through a static field so other code can reach it;
        // onDestroy sets it back to null.
        AppSession.mpService = this;
        DebugLog.logErrorTag("---MPService","onCreate()");
        // Created on the main thread in onCreate, so it runs posted work on the main looper.
        // Background threads use it to show logout dialogs.
        handler = new Handler();

        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        final String userName = prefs.getString("UserName", null);
        final String password = prefs.getString("Password", null);
        String pwd = prefs.getString("clearPassword", null);
        String encPassword = pwd;
        // Same clearPassword transformation as in autoLogin. The result is copied into a final
        // local so the login Runnable can capture it.
        if(pwd!=null){
            byte[] byPwd = ByteUtils.hexToBytes(pwd);
            if(byPwd!=null){
                byte[] encData = Rc4Crypto.encryptBytes(byPwd, "PLACEHOLDER_RC4_KEY");
                encPassword = new String(encData);
            }
        }
        final String finalPassword = encPassword;

        // The server address is loaded into AppSession before the login thread starts; -1 means no
        // port was saved.
        AppSession.serverIp = prefs.getString("ServerIP", null);
        AppSession.serverPort = prefs.getInt("ServerPort", -1);
        // Three cases. With saved credentials and no session, it logs in on a new thread. With
        // saved credentials and a live session, it schedules the heartbeat after 30 seconds.
        // Without saved credentials, it schedules the heartbeat at once, and PollingThread's login
        // check then counts failures and cancels the alarm.
        if(userName!=null && password!=null){
            if (!AppSession.loggedIn){
                // Login runs off the main thread because it goes to the server. A result of 1
                // initializes the config and starts the heartbeat. Any other positive result
                // cancels the alarm and logs out. Zero or a negative result schedules nothing. If
                // initConfig throws, the thread returns before scheduling.
                new Thread(new Runnable() {
                    public void run() {
                        int logReult =  CloudServerClient.login(platformApp,userName,password,finalPassword);
                        if(logReult>0){
                            if(logReult==1){
                                try {
                                    AppSession.initConfig(MPService.this,userName,password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                AlarmScheduler.scheduleRepeating(PlatformApp.getAppContext(), alarmInterval, MPService.class, heartbeatAction);
                            }else{
                                AlarmScheduler.cancelScheduled(PlatformApp.getAppContext(),MPService.class,heartbeatAction);
                                AppSession.logout(MPService.this,true);
                            }
                        }
                    }
                }).start();
            }
            else{
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlarmScheduler.scheduleRepeating(PlatformApp.getAppContext(), alarmInterval, MPService.class, heartbeatAction);
                    }
                }, 30*1000);
            }
            // Runs right after the login thread is launched, not after login finishes, so it uses
            // whatever agent list AppSession already holds. If that list is empty, onStart tries
            // again on each heartbeat.
            if (AppSession.appGateEnabled && AppSession.appGateAgentList != null && AppSession.appGateAgentList.size() > 0) {
                startPollers();
            }
        }
        else{
            AlarmScheduler.scheduleRepeating(PlatformApp.getAppContext(), alarmInterval, MPService.class, heartbeatAction);
        }
    }

    /**
     * The same action string is used to schedule the alarm, cancel it and recognize it in onStart.
     * Changing it in only one place breaks either delivery or cancellation.
     */
    String heartbeatAction = "Heart Live";
    /**
     * One heartbeat run, started fresh by onStart for each alarm. It checks the login, corrects
     * the offline deadline when the clock has gone back, then talks to the server: with blocking
     * calls in normal mode, or with asynchronous requests answered through a ResultCallback in
     * workflow mode. It ends with the ten-minute gateway refresh. Work that touches the UI is
     * posted to handler.
     */
    class PollingThread extends Thread{

        @Override
        public void run() {
            System.out.println("---绿盾-MPService-Polling...");
            final String userName = prefs.getString("UserName", null);
            final String password = prefs.getString("Password", null);
            // 登录判断
            if(!AppSession.loggedIn || userName == null || password == null) {
                // failCount goes from 0 to 1 to 2 on the first two failing runs, and the third
                // cancels the alarm and resets it to 0. A successful run never resets it, so the
                // failures need not be consecutive.
                if (failCount > 1) {
                    AlarmScheduler.cancelScheduled(PlatformApp.getAppContext(), MPService.class, heartbeatAction);
                    failCount = 0;
                } else {
                    failCount += 1;
                }
                return;
            }

            // 格外账期处理
            long curMs = System.currentTimeMillis();
            long prevMs = prefs.getLong("recordDate", -1);
            long deadlineMs = prefs.getLong("deadline", -1);

            // recordDate is overwritten on every logged-in run before the comparison below. prevMs
            // is therefore the previous run's time, and a backward clock step is caught once.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("recordDate",curMs);
            editor.commit();
            System.out.println("deadline:[" + deadlineMs +"],currentDate:[" + curMs + "]recordDate:[" + prevMs +"]");

            // 若系统时间被回调，则用剩余离线账期减去格外账期重新计算截止时间
            // deadline - recordDate 是离线账期剩余的毫秒数
            if ((deadlineMs > 0) && (curMs < prevMs)) {
                // Example: deadline 10,000,000 and prevMs 4,000,000 leave 6,000,000 ms;
                // subtracting the 300,000 ms grace leaves 5,700,000. With curMs rolled back to
                // 1,000,000, the new deadline is 6,700,000. When the remainder is not above the
                // grace period, the deadline is left unchanged.
                long diff = (deadlineMs - prevMs) - (deadlineGraceSec * 1000);
                if (diff > 0) {
                    deadlineMs = curMs + diff;
                    editor = prefs.edit();
                    editor.putLong("deadline", deadlineMs);
                    editor.commit();
                }
            }

            if(!PlatformApp.workflowMode) {
                // queryStatus returns the status code under key 0 and the server's policy marker
                // under key 1. Any positive status means the server answered, so the offline
                // deadline is dropped; 1 is normal, and any other positive code shows a logout
                // dialog.
                SparseArray<Object>  result = CloudServerClient.queryStatus(userName,password,platformApp);
                int status = Integer.parseInt(result.get(0).toString());
                if(status>0){
                    boolean isOfflineModel = PrefsStore.isOfflineModel(MPService.this,userName);
                    editor = prefs.edit();
                    editor.remove("deadline");
                    editor.commit();
                    if(status!=1){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String error = ErrorMessages.localizeErrorCode(MPService.this, status);
                                PlatformApp.startLogoutDlg(error + "，" + getString(R.string.contactAdmin),true);
                            }
                        });
                    }else{
                        if(AppSession.checkPolicy == null) {
                            AppSession.checkPolicy = prefs.getString("CheckPolicy", null);
                        }

                        String str = (String)result.get(1);
                        // The config is fetched again when no marker is cached, when the server's
                        // marker differs, or when the user is in offline model. The marker is
                        // stored only after fetchConfig returns 1, so a failed fetch is retried on
                        // the next heartbeat.
                        if (AppSession.checkPolicy == null || !AppSession.checkPolicy.equals(str) || isOfflineModel) {
                            final int resposeCode = CloudServerClient.fetchConfig(platformApp, userName, password);
                            // Settings are fetched as well when AppUtils.isVersionInRange accepts
                            // the stored version against ApiConstants.version600c.
                            if(AppUtils.isVersionInRange(PrefsStore.getVersion(platformApp.getApplicationContext()), ApiConstants.version600c, null)) {
                                CloudServerClient.fetchSettings(platformApp);
                            }
                            if (resposeCode > 0 && resposeCode != 1) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String error = ErrorMessages.localizeErrorCode(MPService.this, resposeCode);
                                        PlatformApp.startLogoutDlg(error + "，" + getString(R.string.contactAdmin),true);
                                    }
                                });
                            } else if (resposeCode == 1) {
                                SharedPreferences.Editor writer = prefs.edit();
                                writer.putString("CheckPolicy", str);
                                writer.commit();
                                AppSession.checkPolicy = str;
                                try {
                                    AppSession.loadConfig(userName, password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    // The broadcast is sent on every successful check while the user is in offline
                    // model, whatever the status code was.
                    if(isOfflineModel){
                        //为了和升级接收的方法通知一样
                        LocalBroadcastManager.getInstance(MPService.this).sendBroadcast(new Intent(UpdateReceiver.ACTION_UPDATE));
                    }

                }else{
                    // A status of zero or less is treated as offline. The first offline run opens
                    // a window of AppSession.offlineTime minutes; for example, 60 gives curMs plus
                    // 3,600,000 ms. Once the clock reaches the deadline, the deadline is removed
                    // and the overdue logout dialog is posted.
                    if(deadlineMs<0){
                        deadlineMs = curMs + AppSession.offlineTime*60l*1000l;
                        editor = prefs.edit();
                        editor.putLong("deadline", deadlineMs);
                        editor.commit();
                    }

                    if(curMs>=deadlineMs){
                        editor = prefs.edit();
                        editor.remove("deadline");
                        editor.commit();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PlatformApp.startLogoutDlg(getString(R.string.offlineTimeOverdue),false);
                            }
                        });
                    }
                }
            } else {
                // Workflow mode sends the heartbeat asynchronously. One listener handles replies
                // for the heartbeat, policy and policy-JSON paths, told apart by reqResource. A
                // successful heartbeat can start further requests whose replies come back through
                // the same listener.
                final CloudServerClient csc = CloudServerClient.getInstance(MPService.this);
                csc.sendHeartbeat(userName, password, (PlatformApp)getApplication());
                csc.setListener(new ResultCallback(){
                    public void onResult(String reqResource, boolean success, final String result) {
                        if(reqResource.equals(ApiConstants.heartLivePath) && success) {
                            final int _result = Integer.valueOf(result);
                            if(_result > 0) {
                                final boolean isOfflineModel = PrefsStore.isOfflineModel(MPService.this,userName);
                                if(_result != 1) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            String error = ErrorMessages.localizeErrorCode(MPService.this, _result);
                                            PlatformApp.startLogoutDlg(error + "，" + getString(R.string.contactAdmin),true);                                        }
                                    });
                                } else {
                                    if(AppSession.checkPolicy == null)
                                        AppSession.checkPolicy = prefs.getString("CheckPolicy", null);
                                    // The cached marker is compared with
                                    // PlatformApp.heartbeatCheckPolicy. The stored version loses
                                    // its first character, so "V3.0.5" becomes "3.0.5", before the
                                    // range check chooses verifyAccount or requestPolicy.
                                    // getPolicy follows in both cases.
                                    if(AppSession.checkPolicy == null || !AppSession.checkPolicy.equals(PlatformApp.heartbeatCheckPolicy) || isOfflineModel) {
                                        String MD5 = prefs.getString("CompanyKeyMD5","");
                                        String version = PrefsStore.getVersion(MPService.this);
                                        version = version.substring(1,version.length());
                                        if(AppUtils.isVersionInRange(version, ApiConstants.version303, null)) {
                                            csc.verifyAccount(userName, password, MD5);
                                        } else {
                                            csc.requestPolicy(userName, password, MD5);
                                        }
                                        csc.getPolicy(userName,password);
                                    }
                                }

                                if(isOfflineModel){
                                    //为了和升级接收的方法通知一样
                                    LocalBroadcastManager.getInstance(MPService.this).sendBroadcast(new Intent(UpdateReceiver.ACTION_UPDATE));
                                }
                            }
                        }
                        if(reqResource.equals(ApiConstants.policyPath) && success) {
                            final int _result = Integer.valueOf(result);
                            // On the policy path, both 3000 and 3001 count as success: the marker
                            // is stored and the config is reloaded. Any other positive code shows
                            // the logout dialog.
                            if(_result == 3000 || _result == 3001) {
                                SharedPreferences.Editor writer = prefs.edit();
                                writer.putString("CheckPolicy", PlatformApp.heartbeatCheckPolicy);
                                writer.commit();
                                AppSession.checkPolicy =  PlatformApp.heartbeatCheckPolicy;
                                try {
                                    AppSession.loadConfig(userName, password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if(_result > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String error = ErrorMessages.localizeErrorCode(MPService.this, _result);
                                        PlatformApp.startLogoutDlg(error + "，" + getString(R.string.contactAdmin),true);
                                    }
                                });
                            }
                        }
                        if(reqResource.equals(ApiConstants.policyJsonPath) && success) {
                            final int _result = Integer.valueOf(result);
                            if(_result == 1){
                                SharedPreferences.Editor writer = prefs.edit();
                                writer.putString("CheckPolicy", PlatformApp.heartbeatCheckPolicy);
                                writer.commit();
                                AppSession.checkPolicy =  PlatformApp.heartbeatCheckPolicy;
                                try {
                                    AppSession.loadConfig(userName, password);
                                    //本地版在这里进行个人目录同步的
                                    //自动同步打开，用户关闭了 则重启
                                    if(AppSession.isSecureStorage != AppSession.isAutoSync || AppSession.scanCount == 0) {
                                        AppSession.scanCount = 1;
                                        AppSession.isAutoSync = AppSession.isSecureStorage;
                                        LocalBroadcastManager.getInstance(MPService.this).sendBroadcast(
                                                new Intent(UpdateReceiver.ACTION_SYNC));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if(_result > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String error = ErrorMessages.localizeErrorCode(MPService.this, _result);
                                        PlatformApp.startLogoutDlg(error + "，" + getString(R.string.contactAdmin),true);
                                    }
                                });
                            }
                        }
                    }
                });
                // The properties request only logs its outcome. For auditors, an unread count
                // above zero shows a dialog with that count.
                WorkflowApi wfa = new WorkflowApi(MPService.this);
                wfa.getProperties();
                wfa.setNotifyListener(new WorkflowApi.NotifyListener() {
                    @Override
                    public void onProperties(boolean success, ArrayList<AuditableFlow> alone_list) {
                        if(success) {
                            System.out.println("---getNotifyAloneServerResult Sucess");
                        } else {
                            System.out.println("---getNotifyAloneServerResult Fail");
                        }
                    }
                });
                if(!PlatformApp.auditor) {
                    System.out.println("---!PlatformApp.isApprovalAuditor");
                }else {
                    if (PlatformApp.workflowMode){
                        WorkflowApi mdb = new WorkflowApi(MPService.this);
                        mdb.countUnread(PlatformApp.userName);//查询未读文件
                        mdb.setMessageCountListener(new WorkflowApi.MessageCountListener() {
                            @Override
                            public void onMessageCount(int count) {
                                if(count>0){
                                    PlatformApp.startLogoutsDlg(String.format(getString(R.string.hasEntrusted), Integer.valueOf(count)));
                                }
                            }
                        });
                    }
                }
            }

            long curTime = System.currentTimeMillis();
            final int INTERVAL = 10;
            // Integer division rounds down: 9 minutes 59 seconds counts as 9, so the refresh waits
            // until a full ten minutes have passed since lastPollTime.
            long past_minutes = (curTime - lastPollTime)/(60*1000);
            System.out.println("---目前过去了" + past_minutes + "分钟");
            if(past_minutes >= INTERVAL) {
                lastPollTime = System.currentTimeMillis();
                // A return of 0 keeps the agent lists. If the stored VPN flag is 1 while
                // "IsEnableAppGate" is false, the VPN is marked as not running and the flag is
                // cleared. Any other return clears the in-memory agent lists and removes the
                // stored lists and the VPN flag.
                int iRet = AppSession.connectAppGate();
                if (iRet == 0) {
                    System.out.println("---Time getAppGate Sucess");
                    boolean getAppGate = prefs.getBoolean("IsEnableAppGate", false);
                    if (prefs.getInt("VPN", 0) == 1 && getAppGate == false) {
                        System.out.println("---Time getAppGate Sucess VPN Close");
                        LocalVpnService.isRunning = false;
                        editor = prefs.edit();
                        editor.putInt("VPN", 0);
                        editor.commit();
                    }
                } else {
                    if (AppSession.appGateAgentList != null)
                        AppSession.appGateAgentList.clear();
                    if (AppSession.appGateAgentListVpn != null)
                        AppSession.appGateAgentListVpn.clear();
                    editor = prefs.edit();
                    editor.remove("AppGateAgentListVPN");
                    editor.remove("AppGateAgentList");
                    editor.remove("VPN");
                    editor.commit();
                    System.out.println("---Time getAppGate Fail");
                }
            }
        }
    }
    /**
     * Shared by all PollingThread runs of this instance, so login failures add up across
     * heartbeats.
     */
    int failCount = 0;
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logErrorTag("---MPService", "onDestroy，Stop polling service...");
        AlarmScheduler.cancelScheduled(PlatformApp.getAppContext(),MPService.class, heartbeatAction);
        AppSession.mpService = null;
        if (pollThreads != null) {
            for (ProxyServer ps : pollThreads) {
                ps.shutdown();
            }
            pollThreads.clear();
            pollThreads = null;
            listenersStarted = false;
        }
    }//end onDestroy()

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.logErrorTag("---MPService", "onStart()");
        if (intent == null) { // 重启服务
            return;
        }
        if (heartbeatAction.equals(intent.getAction())) { // 处理心跳服务
            new PollingThread().start();
            if (!listenersStarted) {
                startPollers();
            }

        }
    }
}
