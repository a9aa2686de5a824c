/*
 * Sends every request of the app to the DLP server and stores what comes back in shared
 * preferences and static fields. Requests are built by request, which fills a LoginRequest with
 * the credentials, the time in seconds and device data. They are sent by post through send. Static
 * calls block on the caller's thread. Instance calls queue an Exchange on the single worker
 * thread, and async then deliver pass the outcome to the main thread, routed to one of two
 * listeners by path. The out-send calls instead send JSON to the cloud URL that storeAccount saved
 * from the login reply.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.jalbero.mobileplatform.PlatformApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.approval.file.ApplyFileDetail;
import app.approval.file.ApprovalInfoDetail;
import app.approval.file.CompactRecord;
import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.presenter.WorkflowApi;
import app.protocol.LoginRequest;
import app.protocol.PacketMessage;
import app.protocol.UserPolicyAck;
import app.util.PrefsStore;
import app.util.Rc4Crypto;

/**
 * Client of the DLP server. Every call is one HTTP POST of a LoginRequest body to
 * http://AppSession.serverIp:AppSession.serverPort/dlp/&lt;op&gt;; the reply is a JSON object with an int
 * "status" (1 success, 2..23 server statuses, 3000/3001 for a verified account) and, for policy
 * calls, the UserPolicyAck JSON under "policy". Static calls block and return the status, or -1
 * (network), -2 (timeout), -3 (bad reply). Instance calls run on one worker thread and answer on
 * the main thread through the listener with an ApiConstants path.
 */
public class CloudServerClient {

    /** Key of the stored MainKey/Company (AES) and of the stored clearPassword (RC4, hex). */
    public static final String PREFS_AES_KEY = "REPLACE_WITH_KEY";
    public static final String PREFS_RC4_KEY = "PLACEHOLDER_RC4_KEY";

    /**
     * The single shared instance, created lazily under the class lock in getInstance.
     */
    private static CloudServerClient instance;
    private Context context;
    /**
     * One worker thread runs all instance calls in the order they were queued, so a slow exchange
     * delays every later one.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Posts results to the main looper, so listeners run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallback listener;
    /**
     * Receives only outSendPowerPath results; every other path goes to listener.
     */
    private ResultCallback secondListener;
    /** The id of the newest policy request (policyPath or policyJsonPath). */
    private String lastPolicyId;

    private CloudServerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CloudServerClient getInstance(Context context) {
        if (instance == null) {
            instance = new CloudServerClient(context);
        }
        // Each call swaps in the latest caller's application context, which lives as long as the
        // process and so keeps no activity alive.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the same field as setListener, so whichever of the two ran last wins.
     */
    public void setResultCallback(ResultCallback listener) {
        this.listener = listener;
    }

    public void setSecondListener(ResultCallback listener) {
        this.secondListener = listener;
    }

    // ---------------------------------------------------------------- helpers

    public static String md5Hex(String text) {
        return WorkflowApi.md5Hex(text);
    }

    /** SHA-256 of the text, lower-case hex (the "signSHA" of the out-send calls). */
    public static String digest(String text) {
        try {
            // The UTF-8 bytes of the text are hashed; any exception yields an empty string instead
            // of a digest.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            // The hex is lower-cased whatever case bytesToHex returns.
            return ByteUtils.bytesToHex(d).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptAes(String data, String key) throws Exception {
        return WorkflowApi.decryptAes(data, key);
    }

    static LoginRequest request(String user, String password, String remark, String deviceId) {
        LoginRequest req = new LoginRequest();
        // The header carries the send time in Unix seconds.
        req.setHeader(System.currentTimeMillis() / 1000);
        req.setUserName(user);
        req.setPassword(password);
        req.setRemark(remark);
        // A null device id, model or release becomes an empty string, so these three fields are
        // never null; the phone number is empty unless a caller overrides it, as registerDevice
        // does.
        req.setDeviceId(deviceId == null ? "" : deviceId);
        req.setDeviceModel(Build.MODEL == null ? "" : Build.MODEL);
        req.setFirmwareVersion(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        req.setPhoneNumber("");
        return req;
    }

    /** One exchange: POSTs the body to /dlp/op and returns the reply object. */
    static JSONObject post(String op, LoginRequest body) throws IOException, JSONException {
        // The URL is rebuilt from AppSession on every call, so a changed server address applies to
        // the next request.
        String reply = send("http://" + AppSession.serverIp + ":" + AppSession.serverPort + "/dlp/" + op, "POST",
                "application/octet-stream", body.toBytes());
        // A non-200 reply is turned into IOException, so callers see it as a network failure: -1
        // in exchange, ok=false in async.
        if (reply == null) {
            throw new IOException("HTTP error for /dlp/" + op);
        }
        return new JSONObject(reply);
    }

    /** Sends the body with the method and returns the reply text, or null when the status is not 200. */
    public static String send(String url, String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting waits up to 15 s and each read up to 30 s; either timeout throws
            // SocketTimeoutException, which exchange maps to -2.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", contentType);
            // The body is written in full before the response code is read.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, returns null, and the error
            // body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads to the end of the stream and decodes as UTF-8 only at the end, so a multi-byte
            // character split across chunks stays intact.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // The connection is closed on every path, including the null return and thrown
            // exceptions.
            conn.disconnect();
        }
    }

    /** Blocking exchange for the static calls: the status, or -1 network, -2 timeout, -3 bad reply. */
    static int exchange(String op, LoginRequest body, JSONObject[] reply) {
        try {
            JSONObject json = post(op, body);
            // reply may be null when the caller needs only the status.
            if (reply != null) reply[0] = json;
            return json.getInt("status");
        } catch (SocketTimeoutException e) {
            return -2;
        } catch (JSONException e) {
            return -3;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Answers on the main thread, to the listener set there by then (callers set it right after the call).
     * A policy reply reaches it only while no policy request of the other kind was sent after its own: the
     * policy and JSON-policy requests that callers send together get one reply, the later one.
     */
    private void deliver(final String id, final boolean ok, final String result) {
        // The check and the listener lookup run on the main thread at delivery time, so a listener
        // set just after the call still gets the reply.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean policy = id.equals(ApiConstants.policyPath) || id.equals(ApiConstants.policyJsonPath);
                // Example: verifyAccount followed by getPolicy leaves lastPolicyId at
                // policyJsonPath, so the policyPath reply is dropped.
                if (policy && !id.equals(lastPolicyId)) return;
                ResultCallback cb = id.equals(ApiConstants.outSendPowerPath) ? secondListener : listener;
                // With no listener set, the result is discarded.
                if (cb != null) cb.onResult(id, ok, result);
            }
        });
    }

    /**
     * The body of one worker task; it may throw, and a throw becomes a failed result.
     */
    private interface Exchange {
        /** Runs on the worker; returns {ok, result}. */
        Object[] run() throws Exception;
    }

    /** Runs the exchange on the worker and answers the current listener; a transport error is ok=false. */
    private void async(final String id, final Exchange exchange) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                String result;
                try {
                    Object[] r = exchange.run();
                    // The array must hold a Boolean and then a String; any other shape throws
                    // ClassCastException, which is reported like a transport error.
                    ok = (Boolean) r[0];
                    result = (String) r[1];
                } catch (Exception e) {
                    ok = false;
                    // The exception text is passed through ErrorMessages.localizeError with the
                    // application context.
                    result = ErrorMessages.localizeError(context, e.toString());
                }
                // Runs on the worker but only posts, so the listener itself runs later on the main
                // thread.
                deliver(id, ok, result);
            }
        });
    }

    /** Stores the account in prefs "config" (UserName, Password = MD5 hex, clearPassword = RC4 hex). */
    static void storeAccount(Context ctx, String user, String clearPassword, JSONObject reply) {
        // The Password pref holds the MD5 hex of the clear password, not the clear text.
        String md5 = md5Hex(clearPassword);
        // getBytes uses the platform default charset, and the RC4 output is hex-encoded so it fits
        // a string pref.
        byte[] rc4 = Rc4Crypto.encryptBytes(clearPassword.getBytes(), PREFS_RC4_KEY);
        // commit writes synchronously on the calling thread, so the prefs are in place before the
        // listener hears of success.
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("UserName", user)
                .putString("Password", md5)
                .putString("clearPassword", ByteUtils.bytesToHex(rc4))
                .commit();
        // The user name also goes to PrefsStore both as the name and as the id, beside the MD5.
        PrefsStore.putUserName(ctx, user);
        PrefsStore.putUserId(ctx, user);
        PrefsStore.putMd5psw(ctx, md5);
        PlatformApp.userName = user;
        // A missing token becomes an empty string.
        PlatformApp.authToken = reply.optString("token", "");
        // Without cloudUrl in the reply, the previous out-send base URL stays.
        AppSession.serverUrlHttps = reply.optString("cloudUrl", AppSession.serverUrlHttps); // the out-send service
    }

    /** Parses the "policy" object of a reply with UserPolicyAck and writes the prefs that AppSession.loadConfig reads. */
    static void storePolicy(Context ctx, JSONObject reply) throws Exception {
        JSONObject json = reply.optJSONObject("policy");
        // A reply without a policy object changes nothing and is not an error; the caller still
        // reports the status.
        if (json == null) return;
        UserPolicyAck policy = new UserPolicyAck();
        policy.parseJson(json.toString());
        // A null pkey is treated as an empty string before encryption.
        String pkey = policy.getPkey() == null ? "" : policy.getPkey();
        SharedPreferences.Editor e = ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        // MainKey and Company are encrypted through WorkflowApi with PREFS_AES_KEY, so a reader
        // must decrypt them with the same key, for example through decryptAes.
        e.putString("MainKey", WorkflowApi.encryptAes(pkey, PREFS_AES_KEY));
        e.putString("Company", WorkflowApi.encryptAes(new String(policy.encodePkeyInfos()), PREFS_AES_KEY));
        e.putString("CompanyKeyMD5", policy.getPkeyMd5());
        e.putString("CheckPolicy", policy.getCheckPolicy());
        // offlineTime is narrowed to int; a value above Integer.MAX_VALUE would wrap.
        e.putInt("offlineTime", (int) policy.getOfflineTime());
        e.putInt("DegreeOfSecrets", policy.getDenseLevel());
        e.putBoolean("IsEnableExportFile", policy.isImportFile());
        e.putBoolean("IsEnableDencryptMod", policy.isDencryptMode());
        e.putBoolean("UserRight", policy.isUserRight());
        e.putBoolean("IsOpenDecryptLevel", policy.isOpenDecryptLevel());
        e.putLong("UserID", policy.getTermUserId());
        e.putString("AppGateServerList", policy.joinServerAddresses());
        e.putBoolean("IsEnableAppGate", policy.hasServerList());
        e.putLong("MaxDownloadFileSize", policy.getMaxDownloadFileSize());
        e.putInt("UseWPS", policy.getUseWPS());
        e.putLong("WPSOpenType", policy.getWpsOpenType());
        e.putString("denseInfoList_xml", policy.joinDenseInfos());
        // visibleCount and userNickName come straight from the raw JSON, defaulting to 0 and
        // empty, not through UserPolicyAck.
        e.putInt("denseVisibleCount", json.optInt("visibleCount", 0));
        e.putString("GroupIdList", policy.joinUserRightDeptIds());
        e.putString("ModuleCodeList", policy.joinModuleCodes());
        e.putString("GroupName", policy.getGroupName());
        e.putString("CompanyName", policy.getCompanyName());
        e.putString("CompanyNumber", policy.getCompanyNumber());
        e.putString("userNickName", json.optString("userNickName", ""));
        PacketMessage mark = policy.getWaterMark();
        // Without a watermark, the watermark prefs keep their earlier values.
        if (mark != null) {
            e.putBoolean("isSetScreenWaterMark", mark.getPacketType() == 1);
            // The colour is packed from three PacketMessage fields as red, green and blue, each
            // expected in 0..255.
            e.putInt("screenWaterMarkColor", Color.rgb(mark.getProtocolVersion(), mark.getErrorCode(), mark.getResultCode()));
            e.putInt("screenWaterFontSize", mark.getRetCode());
            e.putInt("screenWaterMarkAlpha", mark.getDataLength());
            e.putLong("screenWaterMarkEs", mark.getStartTime());
            e.putString("screenWaterMarkText", mark.getDescription());
            e.putBoolean("screenWaterMarkUsedTime", mark.getMode() == 1);
            e.putBoolean("screenWaterMarkUsedName", mark.getOption() == 1);
        }
        // All prefs are committed in one write before the static fields change, so an exception
        // above leaves the prefs untouched.
        e.commit();
        // the header statics Launcher fills from these prefs on a later start
        PlatformApp.groupName = policy.getGroupName();
        PlatformApp.companyName = policy.getCompanyName();
        PlatformApp.companyNumber = policy.getCompanyNumber();
    }

    // ---------------------------------------------------------------- static (blocking) calls

    /** Login and policy in one go (service restart); prefs hold the policy when 1 is returned. */
    public static int login(PlatformApp app, String user, String password, String clearPassword) {
        JSONObject[] reply = new JSONObject[1];
        // The clear password is sent, and fsSalt fills the device id field.
        int status = exchange("login", request(user, clearPassword, "", AppSession.fsSalt), reply);
        // On failure the login status is returned and nothing is stored.
        if (status != 1) return status;
        storeAccount(app, user, clearPassword, reply[0]);
        // On success the result is fetchConfig's status, which sends the other password form; -3
        // there means the policy could not be stored.
        return fetchConfig(app, user, password);
    }

    /** Heartbeat: [0] = status text, [1] = the server's current CheckPolicy. */
    public static SparseArray<Object> queryStatus(String user, String password, PlatformApp app) {
        JSONObject[] reply = new JSONObject[1];
        int status = exchange("heartbeat", request(user, password, "", AppSession.fsSalt), reply);
        SparseArray<Object> result = new SparseArray<>();
        // Index 0 always holds the status as text, such as -2 after a timeout; index 1 is present
        // only when the status is 1.
        result.put(0, String.valueOf(status));
        if (status == 1) result.put(1, reply[0].optString("checkPolicy", ""));
        // Notices are fetched on the same thread before returning, which adds a second exchange to
        // the heartbeat.
        if (status == 1) ApprovalCalls.notices(app); // new applications for this approver
        return result;
    }

    /** Uploads the UI language (the int the caller stores) for the logged-in user. */
    public static int queryStatus(Context context, int language) {
        // The language goes in remark as decimal text, and the reply body is not kept.
        return exchange("language", request(AppSession.userName, AppSession.password, String.valueOf(language), AppSession.fsSalt), null);
    }

    public static int fetchConfig(PlatformApp app, String user, String password) {
        JSONObject[] reply = new JSONObject[1];
        int status = exchange("policy", request(user, password, "", AppSession.fsSalt), reply);
        if (status == 1) {
            try {
                // Any exception from storePolicy turns into -3, even though the server answered 1.
                storePolicy(app, reply[0]);
            } catch (Exception e) {
                return -3;
            }
        }
        return status;
    }

    public static void fetchSettings(PlatformApp app) {
        // nothing to fetch: the policy (fetchConfig) carries all the settings
    }

    /** Logout notice of the binary mode. */
    public static int verifyLicense() {
        // Blocks the caller, whereas logout queues the same op on the worker.
        return exchange("logout", request(AppSession.userName, AppSession.password, "", AppSession.fsSalt), null);
    }

    // Binary approval calls: sent by ApprovalCalls.
    public static int queryApprovalCount(PlatformApp app) {
        return ApprovalCalls.count(app);
    }

    public static int listDecryptionApprovals(PlatformApp app) {
        // The kind numbers match the keys that count reads: 1 decryption, 6 dense, 3 offline, 2
        // print-out, 4 out-send.
        return ApprovalCalls.list(app, 1);
    }

    public static int listDenseApprovals(PlatformApp app) {
        return ApprovalCalls.list(app, 6);
    }

    public static int listOfflineApprovals(PlatformApp app) {
        return ApprovalCalls.list(app, 3);
    }

    public static int listMachineCodes(PlatformApp app, ApprovalInfoDetail item) {
        // Machine codes are decoded as FileHeader into the shared task list, replacing its
        // contents on success.
        return ApprovalCalls.records("codes", item, app.getTaskList(), app.approval.file.FileHeader::new);
    }

    public static int fetchApprovalFlow(PlatformApp app, ApprovalInfoDetail item) {
        return ApprovalCalls.flow(app, item);
    }

    public static int listSafeSoftware(PlatformApp app, ApprovalInfoDetail item) {
        // Safe-software records are decoded as UploadInfo into the shared safe-software list.
        return ApprovalCalls.records("software", item, app.getSafeSoftwareList(), app.approval.file.UploadInfo::new);
    }

    public static int listPrintOutApprovals(PlatformApp app) {
        return ApprovalCalls.list(app, 2);
    }

    public static int listOutSendApprovals(PlatformApp app) {
        return ApprovalCalls.list(app, 4);
    }

    public static int submitEntry(PlatformApp app, byte action, String reply, ApprovalInfoDetail item) {
        // These decision calls all send the same plain packet, with no secret level and no
        // out-send settings.
        return ApprovalCalls.submit(app, action, reply, item, 0, null);
    }

    public static int submitEntry2(PlatformApp app, byte action, String reply, ApprovalInfoDetail item) {
        return ApprovalCalls.submit(app, action, reply, item, 0, null);
    }

    public static int submitTimedEntry(PlatformApp app, byte action, String reply, ApprovalInfoDetail item, long level) {
        // Only this call passes a level, which goes into the packet serial.
        return ApprovalCalls.submit(app, action, reply, item, level, null);
    }

    public static int uploadSimple(PlatformApp app, byte action, String reply, ApprovalInfoDetail item) {
        return ApprovalCalls.submit(app, action, reply, item, 0, null);
    }

    public static int uploadDetailed(PlatformApp app, byte action, String reply, ApprovalInfoDetail item, Fragment permissions) {
        // Becomes the out-send body only when permissions is an OutsendSettingsFragment; otherwise
        // the plain packet is sent.
        return ApprovalCalls.submit(app, action, reply, item, 0, permissions);
    }

    public static int dispatchUpdate(PlatformApp app, byte type, CompactRecord record) {
        // type selects both the packet kind and the record class used to parse the reply.
        return ApprovalCalls.detail(app, type, record);
    }

    public static int queryApprovalLogs(PlatformApp app, byte type, byte result, String start, String end, String user) {
        return ApprovalCalls.logs(app, type, result, start, end, user);
    }

    public static int uploadAlert(PlatformApp app, ApplyFileDetail file) {
        return ApprovalCalls.alert(app, file);
    }

    // ---------------------------------------------------------------- instance (listener) calls

    /** Answers devicePath with the status code (1 = registered). */
    public void registerDevice(final PlatformApp app, final String deviceId, final String user, final String phone,
                               final short type, final byte flag, final String remark) {
        async(ApiConstants.devicePath, new Exchange() {
            public Object[] run() throws Exception {
                // Registration sends no password; remark and the given device id fill their fields
                // instead of fsSalt.
                LoginRequest req = request(user, "", remark, deviceId);
                // The short is narrowed to a byte, keeping its low 8 bits, so 300 would go as 44.
                req.setDeviceType((byte) type);
                req.setFlag(flag);
                req.setPhoneNumber(phone);
                JSONObject reply = post("registerDevice", req);
                // ok is true whenever the server answered, so the listener must test the status
                // text for 1.
                return new Object[]{true, String.valueOf(reply.getInt("status"))};
            }
        });
    }

    /** Answers loginPath: ok when the server accepts the password, else the refusal text. */
    public void loginWithPlainPassword(final Context ctx, final String user, final String clearPassword) {
        async(ApiConstants.loginPath, new Exchange() {
            public Object[] run() throws Exception {
                JSONObject reply = post("login", request(user, clearPassword, "", AppSession.fsSalt));
                int status = reply.getInt("status");
                // A refusal is ok=false, with the status turned into localized text, and nothing
                // is stored.
                if (status != 1) {
                    return new Object[]{false, ErrorMessages.localizeErrorCode(context, status)};
                }
                // The account is stored through the application context that the client holds.
                storeAccount(context, user, clearPassword, reply);
                return new Object[]{true, "1"};
            }
        });
    }

    /** Answers dlpLoginPath: ok when this device may serve the user; stores the server version. */
    public void checkDevice(final PlatformApp app, final String deviceId, final String user, final String clearPassword) {
        async(ApiConstants.dlpLoginPath, new Exchange() {
            public Object[] run() throws Exception {
                // The given device id replaces fsSalt, so the server checks this device.
                JSONObject reply = post("checkDevice", request(user, clearPassword, "", deviceId));
                int status = reply.getInt("status");
                if (status != 1) {
                    return new Object[]{false, ErrorMessages.localizeErrorCode(context, status)};
                }
                String version = reply.optString("version", "");
                // The version is stored twice: with a V prefix (5.1 becomes V5.1) and as sent.
                PrefsStore.putVersion(context, "V" + version);
                PrefsStore.putServerVersion(context, version);
                return new Object[]{true, "1"};
            }
        });
    }

    private void policy(final String op, final String id, final String user, final String password, final String keyMd5) {
        // Set on the calling thread before queuing, so the newest request wins even while older
        // ones still wait on the worker.
        lastPolicyId = id;
        async(id, new Exchange() {
            public Object[] run() throws Exception {
                // The company key MD5 rides in remark; getPolicy leaves it empty.
                JSONObject reply = post(op, request(user, password, keyMd5, AppSession.fsSalt));
                // Stored before the status is read, so a policy object in the reply is saved
                // whatever the status.
                storePolicy(context, reply);
                return new Object[]{true, String.valueOf(reply.getInt("status"))};
            }
        });
    }

    /** Answers policyPath: 3000 (keys changed) or 3001 (keys unchanged), policy stored in prefs. */
    public void verifyAccount(String user, String password, String companyKeyMd5) {
        policy("verifyAccount", ApiConstants.policyPath, user, password, companyKeyMd5);
    }

    public void requestPolicy(String user, String password, String companyKeyMd5) {
        // Uses the same op and path as verifyAccount, so its reply is gated and routed the same
        // way.
        policy("verifyAccount", ApiConstants.policyPath, user, password, companyKeyMd5);
    }

    /** Answers policyJsonPath: 1, policy stored in prefs. */
    public void getPolicy(String user, String password) {
        // Sends op policy, and the reply is delivered under policyJsonPath.
        policy("policy", ApiConstants.policyJsonPath, user, password, "");
    }

    /** Answers heartLivePath with the status; on 1, PlatformApp.heartbeatCheckPolicy holds the server's CheckPolicy. */
    public void sendHeartbeat(final String user, final String password, final PlatformApp app) {
        async(ApiConstants.heartLivePath, new Exchange() {
            public Object[] run() throws Exception {
                JSONObject reply = post("heartbeat", request(user, password, "", AppSession.fsSalt));
                int status = reply.getInt("status");
                // The static field is written on the worker before delivery, so the listener
                // already reads the new value.
                if (status == 1) PlatformApp.heartbeatCheckPolicy = reply.optString("checkPolicy", "");
                // Notices run inside this worker task, so later queued calls wait for them.
                if (status == 1) ApprovalCalls.notices(app); // new applications for this approver
                return new Object[]{true, String.valueOf(status)};
            }
        });
    }

    /** Answers changePwdPath with the status (1 = changed, 7 = old password wrong); stores the new password. */
    public void changePassword(final String user, final String oldClearPassword, final String newClearPassword) {
        async(ApiConstants.changePwdPath, new Exchange() {
            public Object[] run() throws Exception {
                // The old clear password fills the password field and the new one the remark.
                JSONObject reply = post("changePassword", request(user, oldClearPassword, newClearPassword, AppSession.fsSalt));
                int status = reply.getInt("status");
                // Only a status of 1 rewrites the stored account with the new password.
                if (status == 1) storeAccount(context, user, newClearPassword, reply);
                return new Object[]{true, String.valueOf(status)};
            }
        });
    }

    public void updateDeviceToken(final String user, final String token) {
        worker.execute(new Runnable() {
            public void run() {
                // No listener is told of the result; the token goes in remark with the session
                // password.
                exchange("deviceToken", request(user, AppSession.password, token, AppSession.fsSalt), null);
            }
        });
    }

    public void logout() {
        // The credentials are read now on the caller's thread, so changing AppSession after the
        // call does not change what is sent.
        final String user = AppSession.userName;
        final String password = AppSession.password;
        worker.execute(new Runnable() {
            public void run() {
                exchange("logout", request(user, password, "", AppSession.fsSalt), null);
            }
        });
    }

    // Out-send management calls: JSON {companyCode, ts, sign, staffId, data} sent with the method to
    // AppSession.serverUrlHttps + /open/ldApp/v2/staff/outfile + path; the reply {"status":...} goes to the listener.
    private void outfile(String id, final String method, final String path, final JSONObject data, String token,
                         long userId, String signature, long time) throws JSONException {
        final JSONObject body = new JSONObject();
        // The envelope's companyCode takes the token argument; modifyOutSendFile passes its imei
        // here.
        body.put("companyCode", token);
        // ts is sent as text, while staffId stays a number.
        body.put("ts", String.valueOf(time));
        body.put("sign", signature);
        body.put("staffId", userId);
        body.put("data", data);
        async(id, new Exchange() {
            public Object[] run() throws Exception {
                // The base URL is trimmed of surrounding spaces before the path is appended.
                String reply = send(AppSession.serverUrlHttps.trim() + "/open/ldApp/v2/staff/outfile" + path, method,
                        "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
                // ok means only an HTTP 200; the raw reply text is passed on unparsed, and a
                // failure carries the fixed text HTTP error.
                return new Object[]{reply != null, reply == null ? "HTTP error" : reply};
            }
        });
    }

    /** Out-send rights of the user (answers the second listener); the reply's data is AES under md5Hex(salt + token + time). */
    public void queryOutSendPower(String token, String signature, long time) {
        try {
            // The data holds only the session's staff account, and the staff id is the session
            // user id.
            outfile(ApiConstants.outSendPowerPath, "POST", "/power", new JSONObject().put("staffAccount", AppSession.userName),
                    token, AppSession.userId, signature, time);
        } catch (JSONException e) {
            // A JSON build failure is reported at once through deliver, routed the same way as a
            // reply.
            deliver(ApiConstants.outSendPowerPath, false, e.toString());
        }
    }

    private static JSONObject machineCode(String uuid, String userName, String machineCode) throws JSONException {
        // The field names are the server's, and the values are sent unchanged.
        return new JSONObject().put("uuid", uuid).put("szUserName", userName).put("szMachine", machineCode);
    }

    private static JSONObject software(String uuid, int enabled, int checkSigner, int checkFingerprint, String hint,
                                       String softwareName, String signer, String fingerprint) throws JSONException {
        // The three check flags are sent as the given ints.
        return new JSONObject().put("uuid", uuid).put("isSzSoftName", enabled).put("isSzSoftSig", checkSigner)
                .put("isSzSoftMD5", checkFingerprint).put("szDescriptor", hint).put("szSoftName", softwareName)
                .put("szSoftSig", signer).put("szSoftMD5", fingerprint);
    }

    public void addMachineCode(String id, String uuid, String userName, String machineCode, String token,
                               long userId, String signature, long time) throws JSONException {
        // Adding POSTs to /machineCode; modifyMachineCode PUTs the same data to /machineCode/ with
        // the id appended.
        outfile(ApiConstants.addMachineCodePath, "POST", "/machineCode", machineCode(uuid, userName, machineCode),
                token, userId, signature, time);
    }

    public void modifyMachineCode(String id, String uuid, String userName, String machineCode, String token,
                                  long userId, String signature, long time) throws JSONException {
        outfile(ApiConstants.modifyMachineCodePath, "PUT", "/machineCode/" + id, machineCode(uuid, userName, machineCode),
                token, userId, signature, time);
    }

    public void addTrustedSoftware(String softwareId, String uuid, int enabled, int checkSigner, int checkFingerprint,
                                   String hint, String softwareName, String signer, String fingerprint,
                                   String token, long userId, String signature, long time) throws JSONException {
        // Follows the machine-code pattern: POST to /trustSoftware to add, PUT to /trustSoftware/
        // plus softwareId to change.
        outfile(ApiConstants.addSoftWarePath, "POST", "/trustSoftware", software(uuid, enabled, checkSigner,
                checkFingerprint, hint, softwareName, signer, fingerprint), token, userId, signature, time);
    }

    public void modifyTrustSoftware(String softwareId, String uuid, int enabled, int checkSigner, int checkFingerprint,
                                    String hint, String softwareName, String signer, String fingerprint,
                                    String token, long userId, String signature, long time) throws JSONException {
        outfile(ApiConstants.modifySoftWarePath, "PUT", "/trustSoftware/" + softwareId, software(uuid, enabled,
                checkSigner, checkFingerprint, hint, softwareName, signer, fingerprint), token, userId, signature, time);
    }

    /** The seven rights go as the "openRights" array of their bits (1, 2, 4 ... 64). */
    public void modifyOutSendFile(String id, String uuid, String name, String operator, String depName,
                                  String openRights, String createDate, String beginDate, String endDate,
                                  int openTimes, int checkCc, String computerCode, int openedTimes, int status,
                                  String placeholderOne, String createTime, String updateTime, String imei,
                                  String productCode, String openRightList, int checkMachineCode, int checkTrustSoft,
                                  String szPassword, String placeholderThree, String strSignMsg, int checkEndWarn,
                                  String staffAccount, boolean machineCodeTrigger, boolean trustSoftwareTrigger,
                                  boolean exitCoordinateTrigger, boolean exitSpecificPosTrigger, boolean displayTrigger,
                                  boolean printTrigger, boolean useAdaptTrigger, String signature, long time)
            throws JSONException {
        // The order of this array fixes each right's bit: index i sends 1 << i.
        boolean[] rights = {machineCodeTrigger, trustSoftwareTrigger, exitCoordinateTrigger, exitSpecificPosTrigger,
                displayTrigger, printTrigger, useAdaptTrigger};
        org.json.JSONArray bits = new org.json.JSONArray();
        for (int i = 0; i < rights.length; i++) {
            // Example: with only machineCodeTrigger and printTrigger set, indexes 0 and 5 give the
            // array [1,32].
            if (rights[i]) bits.put(1 << i);
        }
        // openRights is put as the array's text form, such as [1,32], not as a nested JSON array.
        JSONObject data = new JSONObject().put("uuid", uuid).put("name", name).put("operator", operator)
                .put("depName", depName).put("openRights", bits.toString()).put("beginDate", beginDate)
                .put("endDate", endDate).put("openTimes", openTimes).put("checkCc", checkCc)
                .put("computerCode", computerCode).put("status", status).put("checkMachineCode", checkMachineCode)
                .put("checkTrustSoft", checkTrustSoft).put("szPassword", szPassword).put("strSignMsg", strSignMsg)
                .put("checkEndWarn", checkEndWarn).put("staffAccount", staffAccount);
        // The id is appended to the outfile path, and the session user id becomes the staff id.
        outfile(ApiConstants.modifyOutSendFilePath, "PUT", "/" + id, data, imei, AppSession.userId, signature, time);
    }
}
