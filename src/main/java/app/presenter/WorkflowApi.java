/*
 * Talks to two HTTP back ends: a workflow engine's REST service, reached through baseUrl and
 * userInfoUrl, and an HTTPS open-platform service, reached through AppSession.serverUrlHttps, with
 * static AES, MD5 and hex helpers for the encrypted calls. The constructor resolves both workflow
 * URL templates once from AppSession's host and port. Every request method then builds a JSON body
 * or query, sends it asynchronously through HttpClient, parses the reply in a
 * StringResponseCallback and reports to one listener field. That field must be set beforehand
 * through its setter, and a listener left null means the result is silently dropped. The
 * open-platform methods AES-encrypt an inner JSON payload with a caller-supplied secret and wrap
 * it with companyCode and ts. Several parsers also write into a caller-owned HashMap, and
 * postAuditor updates PlatformApp.auditor and PrefsStore.
 */
package app.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.AppSession;

import app.model.ApiConstants;
import app.model.ApprovalItem;
import app.model.AuditableFlow;
import app.model.DecodeBean;
import app.model.HisVariables;
import app.model.HistoricProcess;
import app.model.ProcessVariable;
import app.model.TaskComment;
import app.model.UserTrustee;

import app.protocol.UserInfo;

import app.util.DebugLog;
import app.util.PrefsStore;

import app.download.StringResponseCallback;
import http.HttpClient;
import http.HttpError;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Credentials;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Each instance keeps exactly one listener per request kind, and callbacks read the field when the
 * response arrives, not when the request was made. Replacing a listener while a request is in
 * flight therefore sends that result to the new listener. Two overlapping calls of the same kind
 * both report to the same listener, which can tell them apart only by the request id some
 * callbacks pass as text.
 */
public class WorkflowApi {

    /**
     * Reverses encryptAes. It Base64-decodes byteStr, decrypts it with AES/ECB/PKCS5Padding using
     * the raw bytes of secretStr as the key, and builds a String from the plaintext. The key must
     * come to 16, 24 or 32 bytes, or Cipher.init throws. A wrong key or corrupted input usually
     * fails padding checks in doFinal, and the exception propagates to the caller.
     */
    public static String decryptAes(String byteStr, String secretStr) throws Exception {
        //根据AES加密规则，初始化128位密钥生成器
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        // With ECB, each 16-byte block is decrypted on its own with the same key, so no
        // initialisation vector has to travel with the data.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 初始化，设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretStr.getBytes(), "AES"));
        //执行操作
        byte[] res = cipher.doFinal(Base64.decode(byteStr.getBytes(), Base64.DEFAULT));
        // The String constructor without a charset uses the platform default, which is UTF-8 on
        // Android, matching the UTF-8 bytes that encryptAes produces.
        return new String(res);
    }

    /**
     * Used by every open-platform method in this class to seal its JSON payload. The content is
     * encoded as UTF-8 and encrypted with AES/ECB/PKCS5Padding keyed by the bytes of sKey, and the
     * ciphertext is returned as Base64 text. Any exception here makes those callers return without
     * sending a request or calling their listener.
     */
    public static String encryptAes(String content, String sKey) throws Exception {
        //根据AES加密规则，初始化128位密钥生成器
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        // 创建密码器
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 初始化为加密模式的密码器
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes(), "AES"));
        // PKCS5 padding always adds between 1 and 16 bytes. A 20-byte JSON string becomes 32 bytes
        // of ciphertext, and an input of exactly 32 bytes becomes 48, because a full block of
        // padding is appended.
        byte[] result = cipher.doFinal(content.getBytes("utf-8"));
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. The returned text
        // can therefore contain newline characters, which travel inside encryptData as a JSON
        // string or as a query parameter.
        return Base64.encodeToString(result, Base64.DEFAULT);//通过Base64转码返回
    }

    /**
     * Hashes the UTF-8 bytes of message with MD5 and returns 32 lowercase hex characters, two per
     * digest byte. It returns null only when one of the two checked exceptions is caught. A null
     * message throws NullPointerException out of the method, because getBytes is called on it
     * outside any null check.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(message.getBytes("UTF-8"));
            String hex = "";
            String byteHex = "";
            // Walks all 16 digest bytes in order, so hex grows by exactly two characters per pass.
            for (int n = 0; n < b.length; n++) {
                // The mask lifts the signed byte into the range 0 to 255 before formatting.
                // Without it, a byte of -1 would format as ffffffff instead of ff.
                byteHex = Integer.toHexString(b[n] & 0XFF);
                // toHexString drops leading zeros, so 0x0a comes out as a single a. The zero is
                // put back so every byte keeps exactly two characters and the total stays 32.
                if (byteHex.length() == 1)
                    hex = hex + "0" + byteHex;
                else
                    hex = hex + byteHex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above was printed. Callers receive null rather
        // than an exception.
        return null;
    }

    /**
     * Same decryption as decryptAes, but the ciphertext arrives as hex text and is converted by
     * hexToBytes instead of Base64. An empty string makes hexToBytes return null, and doFinal then
     * throws. Odd-length hex loses its last character before decryption, which normally breaks the
     * block length and fails in doFinal.
     */
    public static String decryptAesHex(String byteStr, String secretStr) throws Exception {
        //根据AES加密规则，初始化128位密钥生成器
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 初始化，设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretStr.getBytes(), "AES"));
        //执行操作
        byte[] res = cipher.doFinal(hexToBytes(byteStr));
        return new String(res);
    }

    /**
     * Reads the string two characters at a time as a high and a low hex digit. For example, 1aff
     * yields 26 (1*16+10) and then 255, stored as -1. An empty string returns null, a null string
     * throws NullPointerException, an odd trailing character is ignored because the length is
     * halved with integer division, and any non-hex character throws NumberFormatException. Upper-
     * and lower-case digits are both accepted.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString.length() < 1) {
            return null;
        }
        // Integer division sizes the array. A 5-character string gives 2 bytes, and the fifth
        // character is never read.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            // high*16+low lies between 0 and 255. The byte cast wraps values above 127 to
            // negatives, so 200 becomes -56, which is the same bit pattern the cipher expects.
            result[i] = (byte) (high * 16 + low);
        }
        System.out.println("");
        return result;
    }

    /**
     * Filled by setMachineCodeQueryListener and read inside queryMachineCode's callback.
     */
    private MachineCodeQueryListener machineCodeQueryListener;

    /**
     * Shape shared by all the open-platform callbacks. On success, response is the raw body,
     * message is the HttpClient request id as text and flag is true. On failure, response is
     * empty, message is the exception text and flag is false. Nothing is parsed here, so the
     * listener decodes the body itself.
     */
    public interface MachineCodeQueryListener {
        void onMachineCodes(String response, String message, boolean flag);
    }

    /**
     * Filled by setMachineCodeDeleteListener and read only by deleteMachineCode's callback.
     */
    private MachineCodeDeleteListener machineCodeDeleteListener;

    /**
     * Receives the single-item delete result with the same response, message and flag meaning as
     * the query callback.
     */
    public interface MachineCodeDeleteListener {
        void onMachineCodeDeleted(String response, String message, boolean flag);
    }

    /**
     * Filled by setBatchMachineCodeDeleteListener and used only by batchDeleteMachineCodes.
     */
    private BatchMachineCodeDeleteListener batchMachineCodeDeleteListener;

    /**
     * Batch form of the machine-code delete callback. The flag reflects only transport success,
     * not what the body says.
     */
    public interface BatchMachineCodeDeleteListener {
        void onMachineCodesBatchDeleted(String response, String message, boolean flag);
    }

    /**
     * Filled by setSoftwareQueryListener and read by querySoftware's callback.
     */
    private SoftwareQueryListener softwareQueryListener;

    /**
     * Receives the paged trusted-software query result as the raw response body.
     */
    public interface SoftwareQueryListener {
        void onSoftware(String response, String message, boolean flag);
    }

    /**
     * Filled by setSoftwareDeleteListener and used by deleteSoftware.
     */
    private SoftwareDeleteListener softwareDeleteListener;

    /**
     * Single trusted-software delete result; flag is true whenever HttpClient reports success.
     */
    public interface SoftwareDeleteListener {
        void onSoftwareDeleted(String response, String message, boolean flag);
    }

    /**
     * Filled by setBatchSoftwareDeleteListener and used by batchDeleteSoftware.
     */
    private BatchSoftwareDeleteListener batchSoftwareDeleteListener;

    /**
     * Batch trusted-software delete result, same argument meaning as the single delete.
     */
    public interface BatchSoftwareDeleteListener {
        void onSoftwareBatchDeleted(String response, String message, boolean flag);
    }

    /**
     * Filled by setOutFileListener and used by queryOutSendFiles.
     */
    private OutFileListener outFileListener;

    /**
     * Receives the outfile query body unparsed.
     */
    public interface OutFileListener {
        void onFiles(String response, String message, boolean flag);
    }

    /**
     * Filled by setOutSendRecordListener and used by queryOutSendRecords.
     */
    private OutSendRecordListener outSendRecordListener;

    /**
     * Receives the outfile log query body unparsed.
     */
    public interface OutSendRecordListener {
        void onRecords(String response, String message, boolean flag);
    }

    /**
     * Held softly, so the Context can be reclaimed under memory pressure while requests are in
     * flight. get() then returns null, and postAuditor and queryHistoricProcesses pass the result
     * straight on without checking it.
     */
    private SoftReference<Context> contextRef;
    /**
     * Fallback host, reapplied by the constructor whenever AppSession.serverIp is empty.
     */
    private String serverHost = "192.168.1.1";
    /**
     * Replaced in the constructor by AppSession.serverPort as text before any method reads it.
     */
    private String serverPort = "8800";
    private String baseUrl = "http://{0}:{1}/trwfe/rest/";
    /**
     * Filled the same way. getAuditor appends the user name directly after the trailing slash.
     */
    private String userInfoUrl = "http://{0}:{1}/trwfe/ws/identity/information/user/";
    /**
     * Relative to baseUrl. Task-specific calls add /taskId/submit or /taskId/variables after it.
     */
    private String runtimeTasksPath = "runtime/tasks";
    /**
     * Used only by queryHistoricProcesses, which POSTs its query to this path.
     */
    private String queryHistoricPath = "query/historic-process-instances";
    /**
     * Used by getTaskComments as historicPath/id/comments.
     */
    private String historicPath = "history/historic-process-instances";

    /**
     * Captures the context and resolves both URL templates once. Later changes to
     * AppSession.serverIp or serverPort do not reach an existing instance. Only updateAppLanguage
     * and the open-platform calls read AppSession afresh on every request.
     */
    public WorkflowApi(Context context) {
        contextRef = new SoftReference<>(context);
        serverHost = AppSession.serverIp;
        // The port is converted to a String before formatting, so MessageFormat inserts it as
        // written. Passing the int would apply number grouping, turning 8800 into 8,800 in many
        // locales and producing a broken URL.
        serverPort = String.valueOf(AppSession.serverPort);
        // Covers both null and empty serverIp, so the templates never receive a blank host.
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = "192.168.1.1";
        }
        // The template field is overwritten with its formatted result. The constructor must be the
        // only place that formats it, because the placeholders are gone after this line.
        baseUrl = MessageFormat.format(baseUrl, serverHost, serverPort);
        userInfoUrl = MessageFormat.format(userInfoUrl, serverHost, serverPort);
    }


    // 删除委托授权
    public void deleteTrustees(SparseArray<UserTrustee> trustees) {
        // Walks the SparseArray by position: keyAt(pos) followed by get(key) returns each stored
        // UserTrustee in ascending key order, however sparse the keys are. Only id, principalId,
        // trusteeId and sfProcess are sent for each entry. An empty array posts [], and a null
        // entry at any position throws before anything is sent.
        JsonArray arrData = new JsonArray();
        for (int pos = 0; pos < trustees.size(); pos++) {
            UserTrustee userTrustee = trustees.get(trustees.keyAt(pos));
            JsonObject job = new JsonObject();
            job.addProperty("id", userTrustee.getId());
            job.addProperty("principalId", userTrustee.getPrincipalId());
            job.addProperty("trusteeId", userTrustee.getTrusteeId());
            job.addProperty("sfProcess", userTrustee.getSfProcess());
            arrData.add(job);
        }
        // The whole array is posted in one request to ext/deleteTrustee, and the result is
        // reported to deleteEntrustListener.
        HttpClient.postString()
                .url(baseUrl + "ext/deleteTrustee")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(arrData.toString())
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        // Transport or HTTP failure. The listener gets false with the exception
                        // text, and no retry is made.
                        DebugLog.logErrorTag("---delectEntrustData", "onError:" + e.toString());
                        if (deleteEntrustListener != null) {
                            deleteEntrustListener.onEntrustDeleted(false, e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        DebugLog.logErrorTag("---delectEntrustData", "onResponse:" + response);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            // getString throws JSONException when a key is missing, so a body
                            // lacking success or msg falls into the catch below and no listener
                            // call happens.
                            String success = rootObj.getString("success");
                            String msg = rootObj.getString("msg");
                            if (deleteEntrustListener != null) {
                                // The outcome is decided from msg alone: any msg containing the
                                // substring success counts as success, including a longer sentence
                                // that merely mentions it.
                                deleteEntrustListener.onEntrustDeleted(msg.contains("success"), msg);
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed, and the caller receives no callback
                            // in that case.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 查询消息数目
    public void countUnread(String userId) {
        // Sends a one-field body to ext/countUnread. The listener always receives an int: 0 on
        // transport error, and 0 when the body lacks count or fails to parse.
        JsonObject job = new JsonObject();
        job.addProperty("userId", userId);
        HttpClient.postString()
                .url(baseUrl + "ext/countUnread")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(job.toString())
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---entrustMsgCount", "Error:" + e.toString());
                        if (messageCountListener != null) {
                            messageCountListener.onMessageCount(0);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        // Stays 0 when the body has no count key or is not JSON, because the catch
                        // below leaves it untouched.
                        String count = "0";
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.has("count")) {
                                count = jobj.getString("count");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (messageCountListener != null) {
                            // This conversion sits outside the try. A count that is not a plain
                            // integer, such as 3.0, raises NumberFormatException from onSuccess
                            // instead of reaching the listener.
                            messageCountListener.onMessageCount(Integer.valueOf(count));
                        }
                    }
                });
    }

    // 获取用户信息中的 firstName
    public void getAuditor(String userName) {
        // GETs userInfoUrl with the raw user name appended, with no encoding, so the name is used
        // in the path exactly as passed. Only firstName is taken from the reply.
        HttpClient.get()
                .url(userInfoUrl + userName)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getAuditors", "onError:" + e.toString());
                        if (auditorsListener != null) {
                            auditorsListener.onAuditor(false, e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // data is read as text and parsed again. This works whether the server
                            // sends data as a nested object or as JSON inside a string, because
                            // getString returns an object's JSON text.
                            String userInfo = jobj.getString("data");
                            jobj = new JSONObject(userInfo);
                            String firstName = "";
                            if (jobj.has("firstName")) {
                                firstName = jobj.getString("firstName");
                            }
                            if (auditorsListener != null) {
                                // An absent firstName still reports success, with an empty string.
                                auditorsListener.onAuditor(true, firstName);
                            }
                        } catch (Exception e) {
                            // A missing data key or a data value that is not an object ends here
                            // without any callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 查询可审批文件类型
    public void getAuditableFlows(String tenantId, String categoryId) {
        // Lists flows the tenant may audit, filtered by categoryId, with size fixed at 1000 so a
        // single page covers the list. The body must be a bare JSON array. Each element becomes an
        // AuditableFlow built from id, key and name, with missing fields left as empty strings.
        HttpClient.get()
                .url(baseUrl + "ext/flow/auditable/" + tenantId)
                .addParams("categoryId", categoryId)
                .addParams("size", "1000")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        if (auditableFlowListener != null) {
                            // Failure delivers an empty list rather than null, so listeners can
                            // iterate without a null check.
                            auditableFlowListener.onAuditableFlows(false, new ArrayList<>());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            ArrayList<AuditableFlow> auditableList = new ArrayList<>();
                            JSONArray allFiles = new JSONArray(response);
                            AuditableFlow auditableFlow;
                            for (int i = 0; i < allFiles.length(); i++) {
                                JSONObject resx = allFiles.getJSONObject(i);
                                String id = "";
                                String key = "";
                                String name = "";
                                if (resx.has("id")) {
                                    id = resx.getString("id");
                                }
                                if (resx.has("key")) {
                                    key = resx.getString("key");
                                }
                                if (resx.has("name")) {
                                    name = resx.getString("name");
                                }
                                auditableFlow = new AuditableFlow(id, key, name);
                                auditableList.add(auditableFlow);
                            }
                            if (auditableFlowListener != null) {
                                auditableFlowListener.onAuditableFlows(true, auditableList);
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON array ends here, and the listener is not
                            // called.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 查询指定文件类型的审批人
    public void getStepAuditors(String flowId, String auditorId) {
        // Decides whether the signed-in user, PlatformApp.userName, appears among the auditors of
        // any step of flowId, falling back to the trustAuditors list. The result reaches the
        // listener as the text true or false. Names are read into locals but play no part in the
        // decision.
        HttpClient.get()
                .url(baseUrl + "ext/flow/" + flowId + "/auditors/" + auditorId)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getAuditors", "onError:" + e.toString());
                        if (auditorsFlowListener != null) {
                            auditorsFlowListener.onStepAuditors(false, e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // stepAuditors holds an array of steps, each with index, stepName and
                            // an auditors array. Only auditor ids affect the result.
                            String sa = jobj.getString("stepAuditors");
                            JSONArray allFiles = new JSONArray(sa);
                            JSONArray resFiles;
                            JSONObject resx;
                            // The flag is held as the text true or false and handed to the
                            // listener unchanged. Once true, it is never reset, so one match
                            // anywhere is enough.
                            String index, stepName, auditors, firstName, lastName, id, userIsAuditor = "false";
                            for (int i = 0; i < allFiles.length(); i++) {
                                resx = allFiles.getJSONObject(i);
                                index = "";
                                stepName = "";
                                auditors = "";
                                if (resx.has("index")) {
                                    index = resx.getString("index");
                                }
                                if (resx.has("stepName")) {
                                    stepName = resx.getString("stepName");
                                }
                                if (resx.has("auditors")) {
                                    auditors = resx.getString("auditors");
                                }
                                // A step without an auditors key leaves auditors empty, and
                                // parsing an empty string as an array throws. That ends the whole
                                // parse with no callback.
                                resFiles = new JSONArray(auditors);
                                for (int j = 0; j < resFiles.length(); j++) {
                                    // resx is reused for the inner auditor object. The outer step
                                    // is not needed again after its three fields are read.
                                    resx = resFiles.getJSONObject(j);
                                    id = "-1";
                                    if (resx.has("id")) {
                                        id = resx.getString("id");
                                    }
                                    if (resx.has("firstName")) {
                                        firstName = resx.getString("firstName");
                                    }
                                    if (resx.has("lastName")) {
                                        lastName = resx.getString("lastName");
                                    }
                                    // Exact, case-sensitive comparison of the auditor id with the
                                    // signed-in name. A missing id takes the default -1 and is
                                    // compared like any other value.
                                    if (PlatformApp.userName.equals(id)) {
                                        userIsAuditor = "true";
                                    }
                                }
                            }
                            // trustAuditors is consulted only when no step auditor matched. If the
                            // key is missing, getString throws and no callback is made.
                            if (userIsAuditor.equals("false")) {
                                sa = jobj.getString("trustAuditors");
                                resFiles = new JSONArray(sa);
                                for (int k = 0; k < resFiles.length(); k++) {
                                    resx = resFiles.getJSONObject(k);
                                    id = "-1";
                                    if (resx.has("id")) {
                                        id = resx.getString("id");
                                    }
                                    if (resx.has("firstName")) {
                                        firstName = resx.getString("firstName");
                                    }
                                    if (resx.has("lastName")) {
                                        lastName = resx.getString("lastName");
                                    }
                                    if (PlatformApp.userName.equals(id)) {
                                        userIsAuditor = "true";
                                    }
                                }
                            }
                            if (auditorsFlowListener != null) {
                                // Example: steps with auditors a and b, trustAuditors c, signed-in
                                // user c. The step loop leaves false, the trust loop sets true,
                                // and the listener receives true and the text true.
                                auditorsFlowListener.onStepAuditors(true, userIsAuditor);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 根据部门id获取该部门所有用户信息
    public void getDepartmentUsers(String departmentId) {
        // Identity calls need Basic authentication built from PlatformApp.sessionKey and
        // sessionSecret, plus an endType header of 1. Only getDepartmentUsers and getDepartments
        // send these headers.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", Credentials.basic(PlatformApp.sessionKey, PlatformApp.sessionSecret));
        header.put("endType", "1");
        HttpClient.get()
                .url(baseUrl + "identity/users")
                .headers(header)
                .addParams("size", "10000")
                .addParams("memberOfDepartment", departmentId)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getDepartmentUsers", "onError:" + e.toString());
                        if (departmentUsersListener != null) {
                            departmentUsersListener.onDepartmentUsers(false, new ArrayList<>());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String data = jobj.getString("data");
                            JSONArray allUsers = new JSONArray(data);
                            // Users are packed into AuditableFlow objects: its three slots carry
                            // id, firstName and lastName, in that order.
                            ArrayList<AuditableFlow> departmentUsers = new ArrayList<>();
                            for (int i = 0; i < allUsers.length(); i++) {
                                JSONObject user = allUsers.getJSONObject(i);
                                // Missing fields fall back to 0, 0 and Unknow, so every user
                                // yields an item even when partly empty.
                                String id = "0";
                                String firstName = "0";
                                String lastName = "Unknow";
                                if (user.has("id")) {
                                    id = user.getString("id");
                                }
                                if (user.has("firstName")) {
                                    firstName = user.getString("firstName");
                                }
                                if (user.has("lastName")) {
                                    lastName = user.getString("lastName");
                                }
                                AuditableFlow item = new AuditableFlow(id, firstName, lastName);
                                departmentUsers.add(item);
                            }
                            if (departmentUsersListener != null) {
                                departmentUsersListener.onDepartmentUsers(true, departmentUsers);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (departmentUsersListener != null) {
                                // Unlike the error path, which sends an empty list, a parse
                                // failure sends null. Listeners must handle both an empty list and
                                // null on failure.
                                departmentUsersListener.onDepartmentUsers(false, null);
                            }
                        }
                    }
                });
    }

    // 获取部门列表
    public void getDepartments() {
        // Same Basic credentials and endType header as getDepartmentUsers.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", Credentials.basic(PlatformApp.sessionKey, PlatformApp.sessionSecret));
        header.put("endType", "1");
        HttpClient.get()
                .url(baseUrl + "identity/departments")
                .headers(header)
                .addParams("size", "10000")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getDepartments", "onError:" + e.toString());
                        if (departmentsListener != null) {
                            departmentsListener.onDepartments(false, new ArrayList<>());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String data = jobj.getString("data");
                            JSONArray alldeps = new JSONArray(data);
                            ArrayList<AuditableFlow> departmentUsers = new ArrayList<>();
                            for (int i = 0; i < alldeps.length(); i++) {
                                JSONObject dep = alldeps.getJSONObject(i);
                                String id = "0";
                                String parentId = "0";
                                String name = "Unknow";
                                if (dep.has("id")) {
                                    id = dep.getString("id");
                                }
                                if (dep.has("parentId")) {
                                    parentId = dep.getString("parentId");
                                }
                                if (dep.has("name")) {
                                    name = dep.getString("name");
                                }
                                // Departments reuse AuditableFlow: id, parentId and name fill its
                                // three slots. A consumer reads the parent id from the second
                                // position and can rebuild the tree by matching it against ids.
                                AuditableFlow item = new AuditableFlow(id, parentId, name);
                                departmentUsers.add(item);
                            }
                            if (departmentsListener != null) {
                                departmentsListener.onDepartments(true, departmentUsers);
                            }
                        } catch (Exception e) {
                            // Unlike getDepartmentUsers, a parse failure here only prints and
                            // makes no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 获取文件服务器的ftp链接信息
    public void getFtpInfo(String engineId) {
        // The file-server resource name is a fixed prefix followed by engineId. Engine 3 is looked
        // up under the prefix plus 3.
        String name = "DlpFileEngine_" + engineId;
        HttpClient.get()
                .url(baseUrl + "ext/fileServer/" + name)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getFtpInfo", "onError:" + e.toString());
                        // An exception text containing this phrase comes from the JSON parser
                        // meeting an empty body. It is replaced by a fixed message for display,
                        // and any other error text is passed through.
                        String errorStr = e.toString();
                        if (e.toString().contains("End of input at character 0 of")) {
                            errorStr = "获取文件服务器异常！";
                        }
                        if (ftpInfoListener != null) {
                            ftpInfoListener.onFtpInfo(false, errorStr, null);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        DebugLog.logErrorTag("---getFtpInfo", "onResponse:" + response);
                        try {
                            String sid = "";
                            String sname = "";
                            String connectUser = "";
                            String connectPwd = "";
                            String recomAddr = "";
                            String recomType = "";
                            // Both ports start as 0 so the Long conversion below always has a
                            // numeric string when no address is given.
                            String recomPort = "0";
                            String otherAddrs = "";
                            String otherIp = "";
                            String otherType = "";
                            String otherPort = "0";
                            String tIp = "";
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.has("id")) {
                                sid = jobj.getString("id");
                            }
                            if (jobj.has("name")) {
                                sname = jobj.getString("name");
                            }
                            if (jobj.has("connectUser")) {
                                connectUser = jobj.getString("connectUser");
                            }
                            if (jobj.has("connectPwd")) {
                                connectPwd = jobj.getString("connectPwd");
                            }
                            if (jobj.has("recommendedAddr")) {
                                recomAddr = jobj.getString("recommendedAddr");
                            }
                            if (jobj.has("otherAddrs")) {
                                otherAddrs = jobj.getString("otherAddrs");
                            }
                            // recommendedAddr may be absent, empty or the literal text null. Only
                            // another value is parsed, as an object with ip, port and type.
                            if (recomAddr.length() > 0 && !"null".equals(recomAddr)) {
                                JSONObject temp = new JSONObject(recomAddr);
                                if (temp.has("ip")) {
                                    tIp = temp.getString("ip");
                                }
                                if (temp.has("port")) {
                                    recomPort = temp.getString("port");
                                }
                                // An empty or null port becomes 0, so Long.valueOf succeeds.
                                if (recomPort.equals("") || recomPort.equals("null")) {
                                    recomPort = "0";
                                }
                                if (temp.has("type")) {
                                    recomType = temp.getString("type");
                                }
                            }
                            if (otherAddrs.length() > 0 && !"null".equals(otherAddrs)) {
                                JSONArray temp = new JSONArray(otherAddrs);
                                // Only the first entry of otherAddrs is read. An empty array makes
                                // get(0) throw JSONException, which the catch below turns into a
                                // failure callback.
                                JSONObject jo = (JSONObject) temp.get(0);
                                if (jo.has("ip")) {
                                    otherIp = jo.getString("ip");
                                }
                                if (jo.has("port")) {
                                    otherPort = jo.getString("port");
                                }
                                if (otherPort.equals("") || otherPort.equals("null")) {
                                    otherPort = "0";
                                }
                                if (jo.has("type")) {
                                    otherType = jo.getString("type");
                                }
                            }
                            // Arguments are positional: recommended ip, port and type, then the
                            // alternate ip, port and type, then the connection user and password.
                            // A non-numeric port such as 21a throws NumberFormatException. That is
                            // not a JSONException, so it escapes the catch below.
                            UserInfo uinfo = new UserInfo(tIp, Long.valueOf(recomPort), recomType, otherIp, Long.valueOf(otherPort), otherType, connectUser, connectPwd);
                            if (ftpInfoListener != null) {
                                ftpInfoListener.onFtpInfo(true, "", uinfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String errorStr = e.toString();
                            if (e.toString().contains("End of input at character 0 of")) {
                                errorStr = "获取文件服务器异常！";
                            }
                            if (ftpInfoListener != null) {
                                ftpInfoListener.onFtpInfo(false, errorStr, null);
                            }
                        }
                    }
                });
    }

    // 完成任务
    public void submitTask(String userName, String language, boolean auditPass, String taskId) {
        // Completes taskId through runtime/tasks/taskId/submit with userName as assignee. The
        // argument named language is sent as the message field, and auditPass as the single string
        // process variable. The listener gets auditPass back unchanged, so it can tell approval
        // from rejection without keeping state.
        try {
            // 请求体内容
            JsonObject job = new JsonObject();
            job.addProperty("assignee", userName);
            job.addProperty("message", language);
            // Sent as the text true, not a JSON boolean, alongside the other string fields.
            job.addProperty("saveProcessInstanceId", "true");

            Gson jsonMapper = new Gson();
            JsonArray arrVariables = new JsonArray();
            JsonObject variableObj = new JsonObject();
            variableObj.addProperty("name", "auditPass");
            // The boolean travels as the text true or false with type string. This is the same
            // form queryHistoricProcesses matches with its equals filter on auditPass.
            variableObj.addProperty("value", String.valueOf(auditPass));
            variableObj.addProperty("type", "string");
            arrVariables.add(variableObj);
            // toJsonTree returns the array's own tree, which is attached as the variables field of
            // the body.
            job.add("variables", jsonMapper.toJsonTree(arrVariables));

            HttpClient.postString()
                    .url(baseUrl + runtimeTasksPath + "/" + taskId + "/submit")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---submitTask", "onError:" + e.toString());
                            if (submitTaskListener != null) {
                                submitTaskListener.onTaskSubmitted(false, e.toString(), auditPass);
                            }
                        }

                        @Override
                        public void onSuccess(String response, int id) {
                            if (submitTaskListener != null) {
                                // On success, message is the HttpClient request id as text. The
                                // response body is not inspected.
                                submitTaskListener.onTaskSubmitted(true, String.valueOf(id), auditPass);
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches only exceptions raised while building or dispatching the request. Failures
            // after dispatch arrive through onError.
            e.printStackTrace();
        }
    }


    // 获取历史流程变量
    public void getHistoryVariables(String iid, final HashMap<String, String> map) {
        // Fetches up to 100 historic variables of one process instance, one HisVariables per row.
        // It also fills the caller's map with processInstanceId and every variable name mapped to
        // its value, so the map is complete by the time the listener fires. Rows beyond 100 are
        // never requested.
        HttpClient.get()
                .url(baseUrl + "history/historic-variable-instances")
                .addParams("processInstanceId", iid)
                .addParams("size", "100")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getHistoryVariables", "onError:" + e.toString());
                        if (historyVariablesListener != null) {
                            historyVariablesListener.onHistoryVariables(new ArrayList<>(), e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            ArrayList<HisVariables> hisArray = new ArrayList<>();
                            JSONObject jobj = new JSONObject(response);
                            String datas = jobj.getString("data");
                            JSONArray hisFiles = new JSONArray(datas);
                            for (int i = 0; i < hisFiles.length(); i++) {
                                JSONObject resx = hisFiles.getJSONObject(i);
                                String id = "";
                                String processInstanceId = "";
                                String processInstanceUrl = "";
                                String taskId = "";
                                if (resx.has("id")) {
                                    id = resx.getString("id");
                                }
                                if (resx.has("processInstanceId")) {
                                    processInstanceId = resx.getString("processInstanceId");
                                }
                                if (resx.has("processInstanceUrl")) {
                                    processInstanceUrl = resx.getString("processInstanceUrl");
                                }
                                if (resx.has("taskId")) {
                                    taskId = resx.getString("taskId");
                                }
                                // Written on every row. The key ends up holding the last row's
                                // processInstanceId, which is the same as the others when all rows
                                // belong to the queried instance.
                                map.put("processInstanceId", processInstanceId);
                                // Rows without a variable object keep null here, so HisVariables
                                // may carry a null variable.
                                ProcessVariable variableObj = null;
                                if (resx.has("variable")) {
                                    String name = "";
                                    String type = "";
                                    String value = "";
                                    String scope = "";
                                    String variable = resx.getString("variable");
                                    JSONObject resVariable = new JSONObject(variable);
                                    if (resVariable.has("name")) {
                                        name = resVariable.getString("name");
                                    }
                                    if (resVariable.has("type")) {
                                        type = resVariable.getString("type");
                                    }
                                    if (resVariable.has("value")) {
                                        value = resVariable.getString("value");
                                    }
                                    if (resVariable.has("scope")) {
                                        scope = resVariable.getString("scope");
                                    }
                                    // Later rows with the same name overwrite earlier values.
                                    // Every ProcessVariable receives the same shared map, so each
                                    // one later sees entries added after it was built.
                                    map.put(name, value);
                                    variableObj = new ProcessVariable(processInstanceId, name, type, value, scope, map);
                                }
                                HisVariables his = new HisVariables(id, processInstanceId, processInstanceUrl, taskId, variableObj);
                                hisArray.add(his);
                            }
                            if (historyVariablesListener != null) {
                                // message carries the request id as text on success and the
                                // exception text on error.
                                historyVariablesListener.onHistoryVariables(hisArray, String.valueOf(requestId));
                            }
                        } catch (Exception e) {
                            // Parse failures print only, and the listener is not called.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 更新委托授权
    public void updateTrustee(UserTrustee userTrustee) {
        // Sends the same four identity fields as deleteTrustees plus beginTime and endTime. They
        // go as a single object rather than an array, to ext/updateTrustee.
        JsonObject job = new JsonObject();
        job.addProperty("id", userTrustee.getId());
        job.addProperty("principalId", userTrustee.getPrincipalId());
        job.addProperty("trusteeId", userTrustee.getTrusteeId());
        job.addProperty("sfProcess", userTrustee.getSfProcess());
        job.addProperty("beginTime", userTrustee.getBeginTime());
        job.addProperty("endTime", userTrustee.getEndTime());
        HttpClient.postString()
                .url(baseUrl + "ext/updateTrustee")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(job.toString())
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---updateTrustee", "onError:" + e.toString());
                        if (updateTrusteeListener != null) {
                            updateTrusteeListener.onTrusteeUpdated(false, e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        DebugLog.logErrorTag("---updateTrustee", "onResponse:" + response);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            String success = rootObj.getString("success");
                            String msg = rootObj.getString("msg");
                            if (updateTrusteeListener != null) {
                                // True only when msg contains the substring success. A body
                                // missing msg or success ends in the catch with no callback.
                                updateTrusteeListener.onTrusteeUpdated(msg.contains("success"), msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Deletes one machine code on the open platform. The inner payload of ts and staffId is
     * AES-encrypted with secret, then wrapped with applicationCode, companyCode taken from
     * agentId, and the same ts in clear. It goes as the body of an HTTPS DELETE to
     * machineCode/machineCodeId, so ts appears both inside and outside the encrypted part.
     */
    public void deleteMachineCode(String ts, long staffId, String machineCodeId, String secret, String agentId) {
        JsonObject job = new JsonObject();
        job.addProperty("ts", ts);
        job.addProperty("staffId", staffId);
        String encryptData = "";
        try {
            encryptData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }
        JsonObject bodyContent = new JsonObject();
        bodyContent.addProperty("applicationCode", "YOUR_APPLICATION_CODE");
        bodyContent.addProperty("companyCode", agentId);
        bodyContent.addProperty("encryptData", encryptData);
        bodyContent.addProperty("ts", ts);
        // A DELETE with a body needs an explicit RequestBody, unlike the postString builder used
        // for workflow posts.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                bodyContent.toString());
        // serverUrlHttps is read from AppSession on each call, unlike baseUrl, which was fixed at
        // construction.
        HttpClient.delete()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/machineCode/" + machineCodeId)
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---DelMachineCode", "onError:" + e.toString());
                        if (machineCodeDeleteListener != null) {
                            machineCodeDeleteListener.onMachineCodeDeleted("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (machineCodeDeleteListener != null) {
                            // Success reports the raw body and the request id. Whether the
                            // platform accepted the delete must be read from the body.
                            machineCodeDeleteListener.onMachineCodeDeleted(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // 查询最新流程定义id
    public void getLastProcdefId(String key) {
        // Asks for process definitions with the given key and latest=true. The listener is called
        // once per returned item, so zero items mean no callback and several items mean several
        // calls in order.
        HttpClient.get()
                .url(baseUrl + "repository/process-definitions")
                .addParams("key", key)
                .addParams("latest", "true")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getLastProcdefID", "onError:" + e.toString());
                        if (lastProcdefListener != null) {
                            lastProcdefListener.onLastProcdefId(false, e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String datas = jobj.getString("data");
                            JSONArray hisFiles = new JSONArray(datas);
                            for (int i = 0; i < hisFiles.length(); i++) {
                                JSONObject resx = hisFiles.getJSONObject(i);
                                String procdefId = "";
                                if (resx.has("id")) {
                                    procdefId = resx.getString("id");
                                }
                                // Inside the loop, so each definition id is reported separately
                                // rather than collected.
                                if (lastProcdefListener != null) {
                                    lastProcdefListener.onLastProcdefId(true, procdefId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 更新用户的语言设置
    public void updateAppLanguage(String userID, String language) {
        // Sends the user name and language type to a mobile endpoint whose URL is built from
        // AppSession at call time, with PlatformApp.authToken as a query parameter. The outcome is
        // only logged, and no listener is involved.
        JsonObject job = new JsonObject();
        job.addProperty("userName", userID);
        job.addProperty("languageType", language);
        HttpClient.postString()
                .url("http://" + AppSession.serverIp + ":" + AppSession.serverPort + "/trwfe/noauth/mobile/" + "updateUserLanguageType?token=" + PlatformApp.authToken)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(job.toString())
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---updateAPPLanguage", "Error:" + e.toString());
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        DebugLog.logErrorTag("---updateAPPLanguage", "onResponse:" + response);
                    }
                });
    }

    /**
     * Uses an org.json JSONObject so the caller's JSONArray of ids can be nested as deleteIds. put
     * declares JSONException, so the puts sit inside the same try as the encryption, and any
     * failure returns before sending.
     */
    public void batchDeleteMachineCodes(String ts, long staffId, JSONArray machineCodeIds, String secret, String agentId) {
        JSONObject job = new JSONObject();
        String encryptData = "";
        try {
            job.put("ts", ts);
            job.put("staffId", staffId);
            job.put("deleteIds", machineCodeIds);
            encryptData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }
        // Envelope identical to deleteMachineCode: only encryptData differs, because of the
        // deleteIds list inside it.
        JsonObject bodyContent = new JsonObject();
        bodyContent.addProperty("applicationCode", "YOUR_APPLICATION_CODE");
        bodyContent.addProperty("companyCode", agentId);
        bodyContent.addProperty("encryptData", encryptData);
        bodyContent.addProperty("ts", ts);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                bodyContent.toString());
        // Same DELETE-with-body pattern, aimed at the batchDelete path instead of a single id.
        HttpClient.delete()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/machineCode/batchDelete")
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---DelMachineCode", "onError:" + e.toString());
                        if (batchMachineCodeDeleteListener != null) {
                            batchMachineCodeDeleteListener.onMachineCodesBatchDeleted("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (batchMachineCodeDeleteListener != null) {
                            batchMachineCodeDeleteListener.onMachineCodesBatchDeleted(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    /**
     * Same encrypted DELETE scheme as deleteMachineCode, applied to one trusted-software entry
     * addressed by trustId.
     */
    public void deleteSoftware(String ts, long staffId, String trustId, String secret, String agentId) {
        JsonObject job = new JsonObject();
        job.addProperty("ts", ts);
        job.addProperty("staffId", staffId);
        String encryptData = "";
        try {
            encryptData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("applicationCode", "YOUR_APPLICATION_CODE");
        body.addProperty("companyCode", agentId);
        body.addProperty("encryptData", encryptData);
        body.addProperty("ts", ts);
        RequestBody payload = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                body.toString());
        // The trustId is placed in the path, so it is not part of the encrypted payload.
        HttpClient.delete()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/trustSoftware/" + trustId)
                .requestBody(payload)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---DelSoftWare", "onError:" + e.toString());
                        if (softwareDeleteListener != null) {
                            softwareDeleteListener.onSoftwareDeleted("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (softwareDeleteListener != null) {
                            softwareDeleteListener.onSoftwareDeleted(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // 查询我的待办
    public void getRuntimeTasks(String user, String pw, int page) {
        // Lists tasks where user is a candidate or the assignee. Parameters added to request
        // before execute all accumulate on the same builder. With pw set, results are filtered by
        // process key and paged; without it, one request asks for 110 tasks.
        http.GetBuilder request = HttpClient.get()
                .url(baseUrl + runtimeTasksPath);
        request.addParams("candidateOrAssigned", user);
        // pw is used as a process-key filter wrapped in % wildcards, so leave becomes %leave% and
        // matches any key containing it.
        if (pw != null) {
            // page -1 disables paging: size 100 from offset 0. Otherwise size is
            // ApiConstants.pageSize and start receives page unchanged, so page 40 skips the first
            // 40 tasks.
            request.addParams("processDefinitionKeyLike", "%" + pw + "%")
                    .addParams("size", page == -1 ? "100" : String.valueOf(ApiConstants.pageSize))
                    .addParams("start", page == -1 ? "0" : String.valueOf(page));
        } else {
            // Without a filter there is no start parameter, so only the first 110 tasks are ever
            // returned.
            request.addParams("size", "110");
        }
        // Sorting newest first and the tenant id ld apply to both branches above.
        request.addParams("sort", "createTime")
                .addParams("order", "desc")
                .addParams("tenantId", "ld")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getRuntimeTask", "onError:" + e.toString());
                        if (runtimeTaskListener != null) {
                            // pw is echoed back so the listener can tell which filtered list the
                            // result belongs to, with a total of 0.
                            runtimeTaskListener.onRuntimeTasks(new ArrayList<>(), e.toString(), 0, pw);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            ArrayList<ApprovalItem> approvalArray = new ArrayList<>();
                            JSONObject jobj = new JSONObject(response);
                            String datas = jobj.getString("data");
                            // total defaults to 0 when absent. Integer.valueOf below throws on a
                            // non-integer, and the catch absorbs that without a callback.
                            String totals = jobj.has("total") ? jobj.getString("total") : "0";

                            JSONArray hisFiles = new JSONArray(datas);
                            for (int i = 0; i < hisFiles.length(); i++) {
                                JSONObject resx = hisFiles.getJSONObject(i);
                                String id = "";
                                String url = "";
                                String owner = "";
                                String assignee = "";
                                String name = "";
                                String createTime = "";
                                String description = "";
                                String dueDate = "";
                                String suspended = "";
                                String taskDefinitionKey = "";
                                String executionId = "";
                                String executionUrl = "";
                                String processInstanceId = "";
                                String processInstanceUrl = "";
                                String processDefinitionId = "";
                                String processDefinitionUrl = "";
                                String starter = "";
                                String starterName = "";

                                if (resx.has("id")) {
                                    id = resx.getString("id");
                                }
                                if (resx.has("url")) {
                                    url = resx.getString("url");
                                }
                                if (resx.has("owner")) {
                                    owner = resx.getString("owner");
                                }
                                if (resx.has("assignee")) {
                                    assignee = resx.getString("assignee");
                                }
                                if (resx.has("name")) {
                                    name = resx.getString("name");
                                }
                                if (resx.has("createTime")) {
                                    createTime = resx.getString("applyTime");
                                }
                                if (resx.has("description")) {
                                    description = resx.getString("description");
                                }
                                if (resx.has("dueDate")) {
                                    dueDate = resx.getString("dueDate");
                                }
                                if (resx.has("suspended")) {
                                    suspended = resx.getString("suspended");
                                }
                                if (resx.has("taskDefinitionKey")) {
                                    taskDefinitionKey = resx.getString("taskDefinitionKey");
                                }
                                if (resx.has("executionId")) {
                                    executionId = resx.getString("executionId");
                                }
                                if (resx.has("executionUrl")) {
                                    executionUrl = resx.getString("executionUrl");
                                }
                                if (resx.has("processInstanceId")) {
                                    processInstanceId = resx.getString("processInstanceId");
                                }
                                if (resx.has("processInstanceUrl")) {
                                    processInstanceUrl = resx.getString("processInstanceUrl");
                                }
                                if (resx.has("processDefinitionId")) {
                                    processDefinitionId = resx.getString("processDefinitionId");
                                }
                                if (resx.has("processDefinitionUrl")) {
                                    processDefinitionUrl = resx.getString("processDefinitionUrl");
                                }
                                if (resx.has("starter")) {
                                    starter = resx.getString("starter");
                                }
                                if (resx.has("starterName")) {
                                    starterName = resx.getString("starterName");
                                }
                                // The nineteen values map to ApprovalItem by position, so their
                                // order must match its constructor, and the last slot is always
                                // passed null.
                                ApprovalItem approvalItem = new ApprovalItem(id, url, owner, assignee, name, createTime, description, dueDate, suspended, taskDefinitionKey, executionId, executionUrl, processInstanceId, processInstanceUrl, processDefinitionId, processDefinitionUrl, starter, starterName, null);
                                approvalArray.add(approvalItem);
                            }
                            if (runtimeTaskListener != null) {
                                // message is the request id as text, id carries the total count,
                                // and pw is echoed as the process key.
                                runtimeTaskListener.onRuntimeTasks(approvalArray, String.valueOf(requestId), Integer.valueOf(totals), pw);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Batch counterpart of deleteSoftware. The caller's JSONArray of trust ids is nested as
     * deleteIds inside the encrypted payload, built the same way as batchDeleteMachineCodes.
     */
    public void batchDeleteSoftware(String ts, long staffId, JSONArray trustIds, String secret, String agentId) {
        JSONObject job = new JSONObject();
        String encryptData = "";
        try {
            job.put("ts", ts);
            job.put("staffId", staffId);
            job.put("deleteIds", trustIds);
            encryptData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("applicationCode", "YOUR_APPLICATION_CODE");
        body.addProperty("companyCode", agentId);
        body.addProperty("encryptData", encryptData);
        body.addProperty("ts", ts);

        RequestBody payload = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                body.toString());
        // Sent to the trustSoftware batchDelete path with the envelope in the body.
        HttpClient.delete()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/trustSoftware/batchDelete")
                .requestBody(payload)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---DelSoftWare", "onError:" + e.toString());
                        if (batchSoftwareDeleteListener != null) {
                            batchSoftwareDeleteListener.onSoftwareBatchDeleted("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (batchSoftwareDeleteListener != null) {
                            batchSoftwareDeleteListener.onSoftwareBatchDeleted(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // 获取历史审批意见
    public void getTaskComments(String taskId) {
        // Fetches comments oldest first. The argument is placed in the historic process-instance
        // path, so it is used as a process instance id. The reply must be a bare JSON array.
        HttpClient.get()
                .url(baseUrl + historicPath + "/" + taskId + "/comments")
                .addParams("order", "asc")
                .addParams("sort", "time")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception exception, int id) {
                        DebugLog.logErrorTag("---getTaskComment", "onError:" + exception.toString());
                        if (taskCommentListener != null) {
                            // Failure delivers an empty list rather than null.
                            taskCommentListener.onTaskComments(false, new ArrayList<>());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            ArrayList<TaskComment> commentArray = new ArrayList<>();
                            JSONArray allcomments = new JSONArray(response);
                            TaskComment taskComment;
                            for (int i = 0; i < allcomments.length(); i++) {
                                JSONObject res = allcomments.getJSONObject(i);
                                String id = "";
                                String taskUrl = "";
                                String processInstanceUrl = "";
                                String message = "";
                                String author = "";
                                String time = "";
                                String taskId = "";
                                String processInstanceId = "";
                                String authorName = "";
                                if (res.has("id")) {
                                    id = res.getString("id");
                                }
                                if (res.has("taskUrl")) {
                                    taskUrl = res.getString("taskUrl");
                                }
                                if (res.has("processInstanceUrl")) {
                                    processInstanceUrl = res.getString("processInstanceUrl");
                                }
                                if (res.has("message")) {
                                    message = res.getString("message");
                                }
                                if (res.has("author")) {
                                    author = res.getString("author");
                                }
                                if (res.has("time")) {
                                    // Every T is replaced, so an ISO value shaped
                                    // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss. A T
                                    // elsewhere in the text would be replaced too.
                                    time = res.getString("time").replace("T", " ");
                                }
                                if (res.has("taskId")) {
                                    taskId = res.getString("taskId");
                                }
                                if (res.has("processInstanceId")) {
                                    processInstanceId = res.getString("processInstanceId");
                                }
                                if (res.has("authorName")) {
                                    authorName = res.getString("authorName");
                                }
                                taskComment = new TaskComment(id, taskUrl, processInstanceUrl, message, author, time, taskId, processInstanceId, authorName);
                                commentArray.add(taskComment);
                            }
                            if (taskCommentListener != null) {
                                taskCommentListener.onTaskComments(true, commentArray);
                            }
                        } catch (Exception e) {
                            // A body that is not an array ends here without a callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 获取任务的流程变量
    public void getVariables(String taskId, final HashMap<String, String> map) {
        // Reads up to 100 global variables of a running task, parses a bare JSON array, and fills
        // the caller's map with name mapped to value, as getHistoryVariables does.
        HttpClient.get()
                .url(baseUrl + runtimeTasksPath + "/" + taskId + "/variables")
                .addParams("scope", "global")
                .addParams("size", "100")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---getVariables", "onError:" + e.toString());
                        if (variablesListener != null) {
                            variablesListener.onVariables(new ArrayList<>(), e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        try {
                            ArrayList<ProcessVariable> hisArray = new ArrayList<>();
                            JSONArray hisFiles = new JSONArray(response);
                            for (int i = 0; i < hisFiles.length(); i++) {
                                JSONObject resx = hisFiles.getJSONObject(i);
                                // Absent names default to the text name and absent types to
                                // string, so a nameless row is stored under the key name.
                                String name = "name";
                                String type = "string";
                                String value = "";
                                String scope = "";
                                if (resx.has("name")) {
                                    name = resx.getString("name");
                                }
                                if (resx.has("type")) {
                                    type = resx.getString("type");
                                }
                                if (resx.has("value")) {
                                    value = resx.getString("value");
                                }
                                if (resx.has("scope")) {
                                    scope = resx.getString("scope");
                                }
                                // FileSize loses everything from its last dot: 1024.0 becomes
                                // 1024, and 1.5.2 becomes 1.5. A value without a dot is kept as
                                // is.
                                if ("FileSize".equals(name)) {
                                    if (value.contains(".")) {
                                        value = value.substring(0, value.lastIndexOf("."));
                                    }
                                }
                                // The map and the ProcessVariable both get the trimmed value, so
                                // they agree.
                                map.put(name, value);
                                // taskId goes into the slot where getHistoryVariables puts the
                                // process instance id.
                                ProcessVariable his = new ProcessVariable(taskId, name, type, value, scope, map);
                                hisArray.add(his);
                            }
                            if (variablesListener != null) {
                                // message is the request id as text.
                                variablesListener.onVariables(hisArray, String.valueOf(id));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 查询服务器属性
    public void getProperties() {
        // Calls management/properties and ignores the body, so success always delivers an empty
        // list and failure an empty list with false. The call works only as a reachability check.
        HttpClient.get()
                .url(baseUrl + "management/properties")
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---NotifyAloneServer", "onError:" + e.toString());
                        if (notifyListener != null) {
                            notifyListener.onProperties(false, new ArrayList<>());
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        ArrayList<AuditableFlow> returnMailUrl = new ArrayList<>();
                        if (notifyListener != null) {
                            notifyListener.onProperties(true, returnMailUrl);
                        }
                    }
                });
    }

    // 标记为已读，不再提醒
    public void markNoLongerRemind(String userId) {
        // Posts the user id to ext/updateToRead. The outcome is only logged, and no listener is
        // called.
        JsonObject job = new JsonObject();
        job.addProperty("userId", userId);
        HttpClient.postString()
                .url(baseUrl + "ext/updateToRead")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(job.toString())
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---nolongerRemind", "Error:" + e.toString());
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        DebugLog.logErrorTag("---nolongerRemind", "onResponse:" + response);
                    }
                });
    }

    /**
     * Paged machine-code query. Filters and paging travel inside the encrypted payload, while the
     * envelope of applicationCode, companyCode, encryptData and ts goes as GET query parameters
     * instead of a body.
     */
    public void queryMachineCode(String ts, long staffId, String userId, String computerName, String uuId, int pageNum, int pageSize, String secret, String agentId) {
        JsonObject job = new JsonObject();
        job.addProperty("ts", ts);
        job.addProperty("staffId", staffId);
        job.addProperty("szUserName", userId);
        job.addProperty("szMachine", computerName);
        job.addProperty("uuid", uuId);
        job.addProperty("pageNo", pageNum);
        job.addProperty("pageSize", pageSize);
        String resData = "";
        try {
            // Encryption failure returns before any request, with no listener call.
            resData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }

        // encryptData is Base64 text and may contain +, /, = and line breaks, all carried as a
        // query value.
        HttpClient.get()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/machineCode")
                .addParams("applicationCode", "YOUR_APPLICATION_CODE")
                .addParams("companyCode", agentId)
                .addParams("encryptData", resData)
                .addParams("ts", ts)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---QueryMachineCode", "onError:" + e.toString());
                        if (machineCodeQueryListener != null) {
                            machineCodeQueryListener.onMachineCodes("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (machineCodeQueryListener != null) {
                            machineCodeQueryListener.onMachineCodes(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // OutSendFile
    public void queryOutSendFiles(String ts, long staffId, String buyerId, String fileId, String deviceId, String timeFrom, String timeTo, String gId, String groupId, String triggerType, String handleState, int pageNo, int pageSize, String secret, String agentId) {
        // Same encrypted GET envelope as queryMachineCode on the outfile path. The payload keys
        // differ from the parameter names: buyerId goes out as name, fileId as uuid, deviceId as
        // staffAccount, gId as departmentId, groupId as departmentName, triggerType as orderBy and
        // handleState as orderState.
        JsonObject job = new JsonObject();
        job.addProperty("ts", ts);
        job.addProperty("staffId", staffId);
        job.addProperty("uuid", fileId);
        job.addProperty("name", buyerId);
        job.addProperty("staffAccount", deviceId);
        job.addProperty("startTime", timeFrom);
        job.addProperty("endTime", timeTo);
        job.addProperty("departmentId", gId);
        job.addProperty("departmentName", groupId);
        job.addProperty("orderBy", triggerType);
        job.addProperty("orderState", handleState);
        job.addProperty("pageNo", pageNo);
        job.addProperty("pageSize", pageSize);

        String resData = "";
        try {
            // Encryption failure prints and returns without notifying outFileListener.
            resData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }

        HttpClient.get()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile")
                .addParams("applicationCode", "YOUR_APPLICATION_CODE")
                .addParams("companyCode", agentId)
                .addParams("encryptData", resData)
                .addParams("ts", ts)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---QueryOutSendFile", "onError:" + e.toString());
                        if (outFileListener != null) {
                            outFileListener.onFiles("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (outFileListener != null) {
                            outFileListener.onFiles(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // 查询当前用户是否为审批人
    public void postAuditor() {
        // The user id stored in PrefsStore is read up front and used only when
        // PlatformApp.userName is null or empty.
        final String authorizers = PrefsStore.getUserId(contextRef.get());
        String authorized;
        if (PlatformApp.userName == null || PlatformApp.userName.isEmpty()) {
            authorized = authorizers;
        } else {
            authorized = PlatformApp.userName;
        }
        try {
            JsonObject job = new JsonObject();
            job.addProperty("tenantId", "ld");
            // tenantId is the fixed value ld, the same tenant getRuntimeTasks uses.
            job.addProperty("userId", authorized);

            HttpClient.postString()
                    .url(baseUrl + "ext/auditor")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---postAuditor", "onError:" + e.toString());
                            if (auditorPostListener != null) {
                                auditorPostListener.onAuditorChecked(false, e.toString());
                            }
                        }

                        @Override
                        public void onSuccess(String response, int id) {
                            DebugLog.logErrorTag("---postAuditor", AppSession.userName + "是否审批人：" + response);
                            // Any body whose lower-cased text contains false marks the user as not
                            // an auditor. Everything else, including an empty body, marks them as
                            // one.
                            PlatformApp.auditor = !response.toLowerCase().contains("false");
                            // The in-memory flag is set first, then stored in PrefsStore under
                            // AppSession.userName. The listener is told last, so it can read
                            // either store.
                            PrefsStore.putAuditor(contextRef.get(), AppSession.userName, PlatformApp.auditor);
                            if (auditorPostListener != null) {
                                auditorPostListener.onAuditorChecked(true, response);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // OutSendRecord
    public void queryOutSendRecords(String ts, long staffId, String buyerId, String fileId, String deviceId, String timeFrom, String timeTo, String gId, String groupId, String triggerType, String handleState, int pageNo, int pageSize, String secret, String agentId) {
        // Same as queryOutSendFiles on the outfile log path, except that buyerId goes out as
        // fileName instead of name.
        JsonObject job = new JsonObject();
        job.addProperty("ts", ts);
        job.addProperty("staffId", staffId);
        job.addProperty("fileName", buyerId);
        job.addProperty("uuid", fileId);
        job.addProperty("staffAccount", deviceId);
        job.addProperty("startTime", timeFrom);
        job.addProperty("endTime", timeTo);
        job.addProperty("departmentId", gId);
        job.addProperty("departmentName", groupId);
        job.addProperty("orderBy", triggerType);
        job.addProperty("orderState", handleState);
        job.addProperty("pageNo", pageNo);
        job.addProperty("pageSize", pageSize);
        String encodeRes = "";
        try {
            // Encryption failure prints and returns, and outSendRecordListener is not called.
            encodeRes = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }

        HttpClient.get()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/log")
                .addParams("applicationCode", "YOUR_APPLICATION_CODE")
                .addParams("companyCode", agentId)
                .addParams("encryptData", encodeRes)
                .addParams("ts", ts)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---QueryOutSendRecord", "onError:" + e.toString());
                        if (outSendRecordListener != null) {
                            outSendRecordListener.onRecords("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (outSendRecordListener != null) {
                            outSendRecordListener.onRecords(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // 设置委托代理
    public void postEntrustSet(String id, String name, String state, String beginTime, String timeFrom, String process) {
        // Posts one trustee setting to ext/trusteeSet. name is sent as lastName, state as
        // trusteeState, timeFrom as endTime and process as processIdArr. Success is judged from
        // msg as in deleteTrustees.
        try {
            JsonObject job = new JsonObject();
            job.addProperty("id", id);
            job.addProperty("lastName", name);
            job.addProperty("trusteeState", state);
            job.addProperty("beginTime", beginTime);
            job.addProperty("endTime", timeFrom);
            job.addProperty("processIdArr", process);
            HttpClient.postString()
                    .url(baseUrl + "ext/trusteeSet")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---postEntrustSet", "onError:" + e.toString());
                            if (setEntrustListener != null) {
                                setEntrustListener.onEntrustSet(false, e.toString());
                            }
                        }

                        @Override
                        public void onSuccess(String response, int id) {
                            try {
                                JSONObject rootObj = new JSONObject(response);
                                String success = rootObj.getString("success");
                                String msg = rootObj.getString("msg");
                                if (setEntrustListener != null) {
                                    // True only when msg contains success. A body without msg or
                                    // success ends in the catch with no callback.
                                    setEntrustListener.onEntrustSet(msg.contains("success"), msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询信任软件
    public void querySoftware(String ts, long staffId, String descriptor, String softName, String uuId, int pageNum, int pageSize, String secret, String agentId) {
        // Paged trusted-software query with the same encrypted GET envelope as queryMachineCode.
        // descriptor and softName go into the payload as szDescriptor and szSoftName.
        JsonObject job = new JsonObject();
        job.addProperty("ts", ts);
        job.addProperty("staffId", staffId);
        job.addProperty("szDescriptor", descriptor);
        job.addProperty("szSoftName", softName);
        job.addProperty("uuid", uuId);
        job.addProperty("pageNo", pageNum);
        job.addProperty("pageSize", pageSize);
        String resData = "";
        try {
            resData = encryptAes(job.toString(), secret);
        } catch (Exception exception) {
            System.out.println("AES encrypt ERROR");
            return;
        }

        HttpClient.get()
                .url(AppSession.serverUrlHttps + "/open/ldApp/v2/staff/outfile/trustSoftware")
                .addParams("applicationCode", "YOUR_APPLICATION_CODE")
                .addParams("companyCode", agentId)
                .addParams("encryptData", resData)
                .addParams("ts", ts)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---QuerySoftWare", "onError:" + e.toString());
                        if (softwareQueryListener != null) {
                            softwareQueryListener.onSoftware("", e.toString(), false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (softwareQueryListener != null) {
                            softwareQueryListener.onSoftware(response, String.valueOf(id), true);
                        }
                    }
                });
    }

    // 获取委托授权列表(findTrusteesByUser)
    public void findTrusteesByUser(String userId) {
        // Posts userId with Msgeffect set to the text true to ext/findTrusteesByUser and parses a
        // bare array into UserTrustee items. findTrusteesByUserWithMsg is the same call with
        // Msgeffect chosen by the caller. Both report to findTrusteesListener.
        try {
            JsonObject job = new JsonObject();
            job.addProperty("userId", userId);
            job.addProperty("Msgeffect", "true");
            HttpClient.postString()
                    .url(baseUrl + "ext/findTrusteesByUser")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---postFindTrusteesByUser", "onError:" + e.toString());
                            if (findTrusteesListener != null) {
                                findTrusteesListener.onTrusteesFound(false, new ArrayList<>());
                            }
                        }

                        @Override
                        public void onSuccess(String response, int requestId) {
                            try {
                                ArrayList<UserTrustee> trusteesArray = new ArrayList<>();
                                JSONArray hisFiles = new JSONArray(response);
                                UserTrustee userTrustee;
                                for (int i = 0; i < hisFiles.length(); i++) {
                                    JSONObject resx = hisFiles.getJSONObject(i);
                                    String id = "";
                                    String principalId = "";
                                    String trusteeId = "";
                                    String beginTime = "";
                                    String endTime = "";
                                    String sfProcess = "";
                                    String trusteeName = "";
                                    String sfProcessName = "";
                                    String principalName = "";
                                    if (resx.has("id")) {
                                        id = resx.getString("id");
                                    }
                                    if (resx.has("principalId")) {
                                        principalId = resx.getString("principalId");
                                    }
                                    if (resx.has("trusteeId")) {
                                        trusteeId = resx.getString("trusteeId");
                                    }
                                    if (resx.has("beginTime")) {
                                        beginTime = resx.getString("beginTime");
                                    }
                                    if (resx.has("endTime")) {
                                        endTime = resx.getString("endTime");
                                    }
                                    if (resx.has("sfProcess")) {
                                        sfProcess = resx.getString("sfProcess");
                                    }
                                    if (resx.has("trusteeName")) {
                                        trusteeName = resx.getString("trusteeName");
                                    }
                                    if (resx.has("sfProcessName")) {
                                        sfProcessName = resx.getString("sfProcessName");
                                    }
                                    if (resx.has("principalName")) {
                                        principalName = resx.getString("principalName");
                                    }
                                    // The seventh argument here is principalName, while
                                    // findUserTrustees passes trusteeName in the same position. A
                                    // consumer reading that slot gets a different kind of name
                                    // depending on which call produced the list.
                                    userTrustee = new UserTrustee(id, principalId, trusteeId, beginTime, endTime, sfProcess, principalName, sfProcessName);
                                    trusteesArray.add(userTrustee);
                                }
                                if (findTrusteesListener != null) {
                                    findTrusteesListener.onTrusteesFound(true, trusteesArray);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse failures report false with an empty list, so every
                                // response produces exactly one callback.
                                if (findTrusteesListener != null) {
                                    findTrusteesListener.onTrusteesFound(false, new ArrayList<>());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches only errors raised while building or dispatching the request.
            e.printStackTrace();
        }
    }

    /**
     * Identical request and parsing to findTrusteesByUser, except that Msgeffect comes from
     * isUnread. Both methods report to findTrusteesListener, so results of overlapping calls
     * cannot be told apart.
     */
    public void findTrusteesByUserWithMsg(String userId, String isUnread) {
        try {
            JsonObject job = new JsonObject();
            job.addProperty("userId", userId);
            job.addProperty("Msgeffect", isUnread);
            HttpClient.postString()
                    .url(baseUrl + "ext/findTrusteesByUser")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---postFindTrusteesByUser_Ex", "onError:" + e.toString());
                            if (findTrusteesListener != null) {
                                findTrusteesListener.onTrusteesFound(false, new ArrayList<>());
                            }
                        }

                        @Override
                        public void onSuccess(String response, int requestId) {
                            try {
                                ArrayList<UserTrustee> trusteesArray = new ArrayList<>();
                                JSONArray hisFiles = new JSONArray(response);
                                UserTrustee userTrustee;
                                for (int i = 0; i < hisFiles.length(); i++) {
                                    JSONObject resx = hisFiles.getJSONObject(i);
                                    String id = "";
                                    String principalId = "";
                                    String trusteeId = "";
                                    String beginTime = "";
                                    String endTime = "";
                                    String sfProcess = "";
                                    String trusteeName = "";
                                    String sfProcessName = "";
                                    String principalName = "";
                                    if (resx.has("id")) {
                                        id = resx.getString("id");
                                    }
                                    if (resx.has("principalId")) {
                                        principalId = resx.getString("principalId");
                                    }
                                    if (resx.has("trusteeId")) {
                                        trusteeId = resx.getString("trusteeId");
                                    }
                                    if (resx.has("beginTime")) {
                                        beginTime = resx.getString("beginTime");
                                    }
                                    if (resx.has("endTime")) {
                                        endTime = resx.getString("endTime");
                                    }
                                    if (resx.has("sfProcess")) {
                                        sfProcess = resx.getString("sfProcess");
                                    }
                                    if (resx.has("trusteeName")) {
                                        trusteeName = resx.getString("trusteeName");
                                    }
                                    if (resx.has("sfProcessName")) {
                                        sfProcessName = resx.getString("sfProcessName");
                                    }
                                    if (resx.has("principalName")) {
                                        principalName = resx.getString("principalName");
                                    }
                                    // Same positional mapping as findTrusteesByUser, with
                                    // principalName in the seventh slot.
                                    userTrustee = new UserTrustee(id, principalId, trusteeId, beginTime, endTime, sfProcess, principalName, sfProcessName);
                                    trusteesArray.add(userTrustee);
                                }
                                if (findTrusteesListener != null) {
                                    findTrusteesListener.onTrusteesFound(true, trusteesArray);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (findTrusteesListener != null) {
                                    findTrusteesListener.onTrusteesFound(false, new ArrayList<>());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取委托授权列表(findUserTrustees)
    public void findUserTrustees(String userId) {
        // Same request shape as findTrusteesByUser, sent to ext/findUserTrustees and reported to
        // userTrusteesListener.
        try {
            JsonObject job = new JsonObject();
            job.addProperty("userId", userId);
            job.addProperty("Msgeffect", "true");
            HttpClient.postString()
                    .url(baseUrl + "ext/findUserTrustees")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---postFindUserTrustees", "onError:" + e.toString());
                            if (userTrusteesListener != null) {
                                userTrusteesListener.onUserTrustees(false, new ArrayList<>());
                            }
                        }

                        @Override
                        public void onSuccess(String response, int requestId) {
                            try {
                                ArrayList<UserTrustee> userTrustees = new ArrayList<>();
                                JSONArray allUserTrustees = new JSONArray(response);
                                JSONObject resx;
                                for (int i = 0; i < allUserTrustees.length(); i++) {
                                    resx = allUserTrustees.getJSONObject(i);
                                    String id = "";
                                    String principalId = "";
                                    String trusteeId = "";
                                    String beginTime = "";
                                    String endTime = "";
                                    String sfProcess = "";
                                    String trusteeName = "";
                                    String sfProcessName = "";
                                    if (resx.has("id")) {
                                        id = resx.getString("id");
                                    }
                                    if (resx.has("principalId")) {
                                        principalId = resx.getString("principalId");
                                    }
                                    if (resx.has("trusteeId")) {
                                        trusteeId = resx.getString("trusteeId");
                                    }
                                    if (resx.has("beginTime")) {
                                        beginTime = resx.getString("beginTime");
                                    }
                                    if (resx.has("endTime")) {
                                        endTime = resx.getString("endTime");
                                    }
                                    if (resx.has("sfProcess")) {
                                        sfProcess = resx.getString("sfProcess");
                                    }
                                    if (resx.has("trusteeName")) {
                                        trusteeName = resx.getString("trusteeName");
                                    }
                                    if (resx.has("sfProcessName")) {
                                        sfProcessName = resx.getString("sfProcessName");
                                    }
                                    // Here trusteeName fills the seventh UserTrustee slot, and no
                                    // principal name is read.
                                    UserTrustee item = new UserTrustee(id, principalId, trusteeId, beginTime, endTime, sfProcess, trusteeName, sfProcessName);
                                    userTrustees.add(item);
                                }
                                if (userTrusteesListener != null) {
                                    userTrusteesListener.onUserTrustees(true, userTrustees);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure still produces a callback, with false and an
                                // empty list.
                                if (userTrusteesListener != null) {
                                    userTrusteesListener.onUserTrustees(false, new ArrayList<>());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as findUserTrustees with Msgeffect taken from the caller. It shares
     * userTrusteesListener, so overlapping calls are indistinguishable.
     */
    public void findUserTrusteesWithMsg(String userId, String msgEffect) {
        try {
            JsonObject job = new JsonObject();
            job.addProperty("userId", userId);
            job.addProperty("Msgeffect", msgEffect);
            HttpClient.postString()
                    .url(baseUrl + "ext/findUserTrustees")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(job.toString())
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            DebugLog.logErrorTag("---postFindUserTrustees", "onError:" + e.toString());
                            if (userTrusteesListener != null) {
                                userTrusteesListener.onUserTrustees(false, new ArrayList<>());
                            }
                        }

                        @Override
                        public void onSuccess(String response, int requestId) {
                            try {
                                ArrayList<UserTrustee> userTrustees = new ArrayList<>();
                                JSONArray allUserTrustees = new JSONArray(response);
                                JSONObject resx;
                                for (int i = 0; i < allUserTrustees.length(); i++) {
                                    resx = allUserTrustees.getJSONObject(i);
                                    String id = "";
                                    String principalId = "";
                                    String trusteeId = "";
                                    String beginTime = "";
                                    String endTime = "";
                                    String sfProcess = "";
                                    String trusteeName = "";
                                    String sfProcessName = "";
                                    if (resx.has("id")) {
                                        id = resx.getString("id");
                                    }
                                    if (resx.has("principalId")) {
                                        principalId = resx.getString("principalId");
                                    }
                                    if (resx.has("trusteeId")) {
                                        trusteeId = resx.getString("trusteeId");
                                    }
                                    if (resx.has("beginTime")) {
                                        beginTime = resx.getString("beginTime");
                                    }
                                    if (resx.has("endTime")) {
                                        endTime = resx.getString("endTime");
                                    }
                                    if (resx.has("sfProcess")) {
                                        sfProcess = resx.getString("sfProcess");
                                    }
                                    if (resx.has("trusteeName")) {
                                        trusteeName = resx.getString("trusteeName");
                                    }
                                    if (resx.has("sfProcessName")) {
                                        sfProcessName = resx.getString("sfProcessName");
                                    }
                                    UserTrustee item = new UserTrustee(id, principalId, trusteeId, beginTime, endTime, sfProcess, trusteeName, sfProcessName);
                                    userTrustees.add(item);
                                }
                                if (userTrusteesListener != null) {
                                    userTrusteesListener.onUserTrustees(true, userTrustees);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (userTrusteesListener != null) {
                                    userTrusteesListener.onUserTrustees(false, new ArrayList<>());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PUTs three global string variables taken from PlatformApp.cryptoConfig onto the task: the
     * cancel-watermark minutes, begin time and end time. autoDecrypt is echoed back to
     * variablesPutListener so the caller can decide its next step.
     */
    public void putCancelWmVariables(final String taskId, int watermarkType, final boolean autoDecrypt) {
        final DecodeBean cryptoBean = PlatformApp.cryptoConfig;
        Gson jsonMapper = new Gson();
        JsonArray arrVariables = new JsonArray();
        // Without a config the array stays empty, and the PUT still goes out with an empty array.
        if (cryptoBean != null) {
            String m = cryptoBean.getCancelWMMinutes();
            JsonObject variableObj = new JsonObject();
            variableObj.addProperty("name", "CancelWMMinutes");
            variableObj.addProperty("scope", "global");
            variableObj.addProperty("type", "string");
            variableObj.addProperty("value", m);
            JsonObject mailObj = new JsonObject();
            mailObj.addProperty("name", "CancelWMBeginTime");
            mailObj.addProperty("scope", "global");
            mailObj.addProperty("type", "string");
            mailObj.addProperty("value", cryptoBean.getCancelWMBeginTime());
            JsonObject beginTimeObj = new JsonObject();
            beginTimeObj.addProperty("name", "CancelWMEndTime");
            beginTimeObj.addProperty("scope", "global");
            beginTimeObj.addProperty("type", "string");
            beginTimeObj.addProperty("value", cryptoBean.getCancelWMEndTime());
            arrVariables.add(variableObj);
            arrVariables.add(mailObj);
            arrVariables.add(beginTimeObj);
        }
        // Each entry has the name, scope, type and value shape that all the put methods in this
        // class send to the task variables endpoint.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonMapper.toJsonTree(arrVariables).toString());
        HttpClient.put()
                .url(baseUrl + runtimeTasksPath + "/" + taskId + "/variables")
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---putVariables", "onError:" + e.toString());
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(false, e.toString(), autoDecrypt);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(true, response, autoDecrypt);
                        }
                    }
                });
    }

    /**
     * Sends ten global print-control variables from cryptoConfig in a fixed order. The boolean
     * autoFlag, not the int parameter, is what reaches the listener.
     */
    public void putPrintVariables(final String taskId, int autoDecrypt, final boolean autoFlag) {
        final DecodeBean cryptoBean = PlatformApp.cryptoConfig;
        Gson mapper = new Gson();
        JsonArray variableArr = new JsonArray();
        JsonArray printArr = new JsonArray();
        if (cryptoBean != null) {
            try {
                // getExtendList must return JSON text for an array of objects each holding
                // NodeUuid and ExtendedProperties. Anything else throws into the catch below.
                JSONArray printExtendList = new JSONArray(cryptoBean.getExtendList());
                for (int n = 0; n < printExtendList.length(); n++) {
                    JSONObject extendObj = printExtendList.getJSONObject(n);
                    JsonObject item = new JsonObject();
                    item.addProperty("NodeUuid", extendObj.getString("NodeUuid"));
                    item.addProperty("ExtendedProperties", extendObj.getString("ExtendedProperties"));
                    // Only the two keys are copied, so other keys in each element are dropped.
                    printArr.add(item);
                }
                // extendList
                JsonObject extendObj = new JsonObject();
                extendObj.addProperty("name", "extendList");
                extendObj.addProperty("scope", "global");
                extendObj.addProperty("type", "string");
                // The rebuilt list is sent as a JSON string value, not as a nested array, because
                // the variable type is string.
                extendObj.addProperty("value", printArr.toString());
                // PrinterList
                JsonObject printerObj = new JsonObject();
                printerObj.addProperty("name", "PrinterList");
                printerObj.addProperty("scope", "global");
                printerObj.addProperty("type", "string");
                printerObj.addProperty("value", cryptoBean.getPrinterList());

                // PrintAppList
                JsonObject appList = new JsonObject();
                appList.addProperty("name", "PrintAppList");
                appList.addProperty("scope", "global");
                appList.addProperty("type", "string");
                appList.addProperty("value", cryptoBean.getPrintAppList());

                // PrintTimes
                JsonObject printTimes = new JsonObject();
                printTimes.addProperty("name", "PrintTimes");
                printTimes.addProperty("scope", "global");
                printTimes.addProperty("type", "string");
                printTimes.addProperty("value", cryptoBean.getPrintTimes());

                // PrintPages
                JsonObject printPages = new JsonObject();
                printPages.addProperty("name", "PrintPages");
                printPages.addProperty("scope", "global");
                printPages.addProperty("type", "string");
                printPages.addProperty("value", cryptoBean.getPrintPages());

                // PrintMinutes
                JsonObject printMinutes = new JsonObject();
                printMinutes.addProperty("name", "PrintMinutes");
                printMinutes.addProperty("scope", "global");
                printMinutes.addProperty("type", "string");
                printMinutes.addProperty("value", cryptoBean.getPrintMinutes());

                // PrintBeginTime
                JsonObject printBeginTime = new JsonObject();
                printBeginTime.addProperty("name", "PrintBeginTime");
                printBeginTime.addProperty("scope", "global");
                printBeginTime.addProperty("type", "string");
                printBeginTime.addProperty("value", cryptoBean.getPrintBeginTime());

                // PrintEndTime
                JsonObject printEndTime = new JsonObject();
                printEndTime.addProperty("name", "PrintEndTime");
                printEndTime.addProperty("scope", "global");
                printEndTime.addProperty("type", "string");
                printEndTime.addProperty("value", cryptoBean.getPrintEndTime());

                // FileNoLimit
                JsonObject fileNoLimit = new JsonObject();
                fileNoLimit.addProperty("name", "FileNoLimit");
                fileNoLimit.addProperty("scope", "global");
                fileNoLimit.addProperty("type", "string");
                fileNoLimit.addProperty("value", cryptoBean.getFileNoLimit());

                // PrintApplyFlag
                JsonObject printApplyFlag = new JsonObject();
                printApplyFlag.addProperty("name", "PrintApplyFlag");
                printApplyFlag.addProperty("scope", "global");
                printApplyFlag.addProperty("type", "string");
                printApplyFlag.addProperty("value", cryptoBean.getPrintApplyFlag());

                // Nothing is added until all ten objects exist, so a failure anywhere above leaves
                // the array empty rather than half filled.
                variableArr.add(extendObj);
                variableArr.add(printerObj);
                variableArr.add(appList);
                variableArr.add(printTimes);
                variableArr.add(printPages);
                variableArr.add(printMinutes);
                variableArr.add(printBeginTime);
                variableArr.add(printEndTime);
                variableArr.add(fileNoLimit);
                variableArr.add(printApplyFlag);

            } catch (Exception e) {
                // After a failure the empty array is still sent.
                e.printStackTrace();
            }
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                mapper.toJsonTree(variableArr).toString());
        HttpClient.put()
                .url(baseUrl + runtimeTasksPath + "/" + taskId + "/variables")
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---putVariables", "onError:" + e.toString());
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(false, e.toString(), autoFlag);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(true, response, autoFlag);
                        }
                    }
                });
    }

    /**
     * Sends HasAllUserRights, and adds DstEncryptGroupId only when that flag is exactly the text
     * false. autoPrint is echoed to the listener.
     */
    public void putUserRightsVariables(final String taskId, int watermarkType, final boolean autoPrint) {
        final DecodeBean cryptoBean = PlatformApp.cryptoConfig;
        Gson jsonMapper = new Gson();
        JsonArray arrVariables = new JsonArray();
        if (cryptoBean != null) {
            JsonObject variableObj = new JsonObject();
            variableObj.addProperty("name", "HasAllUserRights");
            variableObj.addProperty("scope", "global");
            variableObj.addProperty("type", "string");
            variableObj.addProperty("value", cryptoBean.getHasAllUserRights());

            JsonObject mailObj = new JsonObject();
            mailObj.addProperty("name", "DstEncryptGroupId");
            mailObj.addProperty("scope", "global");
            mailObj.addProperty("type", "string");
            mailObj.addProperty("value", cryptoBean.getDstEncryptGroupId());

            String hasAllUserRights = cryptoBean.getHasAllUserRights();
            arrVariables.add(variableObj);
            // Exact, case-sensitive match: False or 0 sends only the first variable. A null flag
            // throws NullPointerException before any request is made.
            if (hasAllUserRights.equals("false")) {
                arrVariables.add(mailObj);
            }
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonMapper.toJsonTree(arrVariables).toString());
        HttpClient.put()
                .url(baseUrl + runtimeTasksPath + "/" + taskId + "/variables")
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---putVariables", "onError:" + e.toString());
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(false, e.toString(), autoPrint);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(true, response, autoPrint);
                        }
                    }
                });
    }

    /**
     * Sends AutoDecrypt, LossType, SendTimes, SendBeginTime and SendEndTime from cryptoConfig, in
     * that order. With no config, an empty array is still PUT.
     */
    public void putAutoDecryptVariables(final String taskId, final boolean autoDecrypt) {
        final DecodeBean cryptoBean = PlatformApp.cryptoConfig;
        Gson mapper = new Gson();
        JsonArray variableArr = new JsonArray();
        if (cryptoBean != null) {
            String m = cryptoBean.getAutoDecrypt();
            JsonObject variableObj = new JsonObject();
            variableObj.addProperty("name", "AutoDecrypt");
            variableObj.addProperty("scope", "global");
            variableObj.addProperty("type", "string");
            variableObj.addProperty("value", m);
            JsonObject mailObj = new JsonObject();
            mailObj.addProperty("name", "LossType");
            mailObj.addProperty("scope", "global");
            mailObj.addProperty("type", "string");
            mailObj.addProperty("value", cryptoBean.getLossType());

            // SendTimes
            JsonObject sendTimesObj = new JsonObject();
            sendTimesObj.addProperty("name", "SendTimes");
            sendTimesObj.addProperty("scope", "global");
            sendTimesObj.addProperty("type", "string");
            sendTimesObj.addProperty("value", cryptoBean.getSendTimes());

            // SendBeginTime
            JsonObject sendBeginTime = new JsonObject();
            sendBeginTime.addProperty("name", "SendBeginTime");
            sendBeginTime.addProperty("scope", "global");
            sendBeginTime.addProperty("type", "string");
            sendBeginTime.addProperty("value", cryptoBean.getSendBeginTime());

            // SendEndTime
            JsonObject sendEndTime = new JsonObject();
            sendEndTime.addProperty("name", "SendEndTime");
            sendEndTime.addProperty("scope", "global");
            sendEndTime.addProperty("type", "string");
            sendEndTime.addProperty("value", cryptoBean.getSendEndTime());

            // All five are added together inside the config check, so the request carries either
            // all of them or none.
            variableArr.add(variableObj);
            variableArr.add(mailObj);
            variableArr.add(sendTimesObj);
            variableArr.add(sendBeginTime);
            variableArr.add(sendEndTime);
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                mapper.toJsonTree(variableArr).toString());
        HttpClient.put()
                .url(baseUrl + runtimeTasksPath + "/" + taskId + "/variables")
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---putVariables", "onError:" + e.toString());
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(false, e.toString(), autoDecrypt);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(true, response, autoDecrypt);
                        }
                    }
                });
    }

    /**
     * Takes the config as a parameter rather than from PlatformApp. With a config it sends eight
     * read, password and sign variables, plus an empty PrintWaterID when the rights code lacks bit
     * 2. With a null config it sends only DstLevel, set to watermarkType.
     */
    public void putRightsVariables(final String taskId, final DecodeBean cryptoBean, int watermarkType, final boolean autoDecrypt) {
        Gson jsonMapper = new Gson();
        JsonArray arrVariables = new JsonArray();
        if (cryptoBean != null) {
            JsonObject variableObjCode = new JsonObject();
            variableObjCode.addProperty("name", "RightsCode");
            variableObjCode.addProperty("scope", "global");
            variableObjCode.addProperty("type", "string");
            variableObjCode.addProperty("value", cryptoBean.getRightsCode());

            JsonObject variableObjCtrl = new JsonObject();
            variableObjCtrl.addProperty("name", "CtrlCode");
            variableObjCtrl.addProperty("scope", "global");
            variableObjCtrl.addProperty("type", "string");
            variableObjCtrl.addProperty("value", cryptoBean.getCtrlCode());

            JsonObject readBeginTimeObj = new JsonObject();
            readBeginTimeObj.addProperty("name", "ReadBeginTime");
            readBeginTimeObj.addProperty("scope", "global");
            readBeginTimeObj.addProperty("type", "string");
            readBeginTimeObj.addProperty("value", cryptoBean.getReadBeginTime());

            JsonObject readEndTimeObj = new JsonObject();
            readEndTimeObj.addProperty("name", "ReadEndTime");
            readEndTimeObj.addProperty("scope", "global");
            readEndTimeObj.addProperty("type", "string");
            readEndTimeObj.addProperty("value", cryptoBean.getReadEndTime());

            JsonObject readTimesObj = new JsonObject();
            readTimesObj.addProperty("name", "ReadTimes");
            readTimesObj.addProperty("scope", "global");
            readTimesObj.addProperty("type", "string");
            readTimesObj.addProperty("value", cryptoBean.getReadTimes());

            JsonObject readPswObj = new JsonObject();
            readPswObj.addProperty("name", "ReadPassword");
            readPswObj.addProperty("scope", "global");
            readPswObj.addProperty("type", "string");
            readPswObj.addProperty("value", cryptoBean.getReadPassword());

            JsonObject backPswObj = new JsonObject();
            backPswObj.addProperty("name", "BackPassword");
            backPswObj.addProperty("scope", "global");
            backPswObj.addProperty("type", "string");
            backPswObj.addProperty("value", cryptoBean.getBackPassword());

            // SignMsg
            JsonObject signMsgObj = new JsonObject();
            signMsgObj.addProperty("name", "SignMsg");
            signMsgObj.addProperty("scope", "global");
            signMsgObj.addProperty("type", "string");
            signMsgObj.addProperty("value", cryptoBean.getSignMsg());

            // PrintWaterID
            JsonObject printWaterID = new JsonObject();
            printWaterID.addProperty("name", "PrintWaterID");
            printWaterID.addProperty("scope", "global");
            printWaterID.addProperty("type", "string");
            // An empty value clears the print watermark id on the task when this object is sent.
            printWaterID.addProperty("value", "");

            // Order of the first eight entries is fixed. PrintWaterID, when present, always comes
            // last.
            arrVariables.add(variableObjCode);
            arrVariables.add(variableObjCtrl);
            arrVariables.add(readBeginTimeObj);
            arrVariables.add(readEndTimeObj);
            arrVariables.add(readTimesObj);
            arrVariables.add(readPswObj);
            arrVariables.add(backPswObj);
            arrVariables.add(signMsgObj);

            // 权限码不含第2位时清空打印水印
            if ((Integer.parseInt(cryptoBean.getRightsCode()) & 2) != 2) {
                // Worked cases: RightsCode 5 is binary 101, so the mask yields 0 and PrintWaterID
                // is cleared, while 6 is binary 110 and skips this line. A non-numeric or null
                // code throws NumberFormatException before any request.
                arrVariables.add(printWaterID);
            }
        } else {
            JsonObject variableObj = new JsonObject();
            variableObj.addProperty("name", "DstLevel");
            variableObj.addProperty("scope", "global");
            variableObj.addProperty("type", "string");
            // watermarkType goes out as decimal text, so 2 becomes the string 2.
            variableObj.addProperty("value", String.valueOf(watermarkType));
            arrVariables.add(variableObj);
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonMapper.toJsonTree(arrVariables).toString());
        HttpClient.put()
                .url(baseUrl + runtimeTasksPath + "/" + taskId + "/variables")
                .requestBody(body)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---putVariables", "onError:" + e.toString());
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(false, e.toString(), autoDecrypt);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        if (variablesPutListener != null) {
                            variablesPutListener.onVariablesPut(true, response, autoDecrypt);
                        }
                    }
                });
    }

    // 查询历史审批流程
    public void queryHistoricProcesses(String variable, String processDefinitionKeyLike, String startedAfter, String startedBefore, String auditPass, int start, String submitter) {
        // POSTs a query for process instances involving the user, newest start first, 30 per page
        // from offset start, with audit details and approverQuery set to submitter. Each result is
        // reduced to a HistoricProcess, with a display state worked out for trusteed processes.
        JsonObject job = new JsonObject();
        job.addProperty("involvedUser", variable);
        // ALL disables the key filter. Any other value becomes a LIKE pattern wrapped in %.
        if (!"ALL".equals(processDefinitionKeyLike)) {
            job.addProperty("processDefinitionKeyLike", "%" + processDefinitionKeyLike + "%");
        }
        job.addProperty("startedAfter", startedAfter);
        job.addProperty("startedBefore", startedBefore);
        job.addProperty("order", "desc");
        job.addProperty("sort", "startTime");
        job.addProperty("includeProcessVariables", "false");
        // Page size is fixed at 30 and start is an item offset sent as text, so a caller wanting
        // the third page passes 60.
        job.addProperty("size", "30");
        job.addProperty("start", String.valueOf(start));
        // ALL skips the filter. Otherwise the value is matched with equals against the string
        // auditPass variable that submitTask writes.
        if (!"ALL".equals(auditPass)) {
            Gson jsonMapper = new Gson();
            JsonArray arrVariables = new JsonArray();
            JsonObject variableObj = new JsonObject();
            variableObj.addProperty("name", "auditPass");
            variableObj.addProperty("value", auditPass);
            variableObj.addProperty("operation", "equals");
            variableObj.addProperty("type", "string");
            arrVariables.add(variableObj);
            job.add("variables", jsonMapper.toJsonTree(arrVariables));
        }
        // Sent as a JSON boolean, unlike the other flags here, which are strings.
        job.addProperty("includeAuditDetail", Boolean.valueOf(true));
        job.addProperty("approverQuery", submitter);
        HttpClient.postString()
                .url(baseUrl + queryHistoricPath)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(job.toString())
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onError(HttpError call, Exception e, int id) {
                        DebugLog.logErrorTag("---queryHistory", "onError:" + e.toString());
                        if (historyQueryListener != null) {
                            historyQueryListener.onHistoricProcesses(new ArrayList<>(), e.toString(), 0);
                        }
                    }

                    @Override
                    public void onSuccess(String response, int requestId) {
                        try {
                            ArrayList<HistoricProcess> hisArray = new ArrayList<>();
                            JSONObject jobj = new JSONObject(response);
                            String datas = jobj.getString("data");
                            // total defaults to 0. A non-integer total makes Integer.valueOf throw
                            // later, and the catch drops the whole page.
                            String totals = jobj.has("total") ? jobj.getString("total") : "0";
                            JSONArray hisFiles = new JSONArray(datas);
                            for (int i = 0; i < hisFiles.length(); i++) {
                                JSONObject resx = hisFiles.getJSONObject(i);
                                String id = "";
                                String url = "";
                                String processDefinitionId = "";
                                String processDefinitionUrl = "";
                                String startTime = "";
                                String endTime = "";
                                String durationInMillis = "";
                                String startUserId = "";
                                String startActivityId = "";
                                String endActivityId = "";
                                String deleteReason = "";
                                String startUserName = "";
                                String isMyApproval = "";
                                boolean trusteed = false;
                                String auditors = "";
                                String myState = "";
                                if (resx.has("id")) {
                                    id = resx.getString("id");
                                }
                                if (resx.has("url")) {
                                    url = resx.getString("url");
                                }
                                if (resx.has("processDefinitionId")) {
                                    processDefinitionId = resx.getString("processDefinitionId");
                                }
                                if (resx.has("processDefinitionUrl")) {
                                    processDefinitionUrl = resx.getString("processDefinitionUrl");
                                }
                                if (resx.has("startTime")) {
                                    startTime = resx.getString("startTime");
                                }
                                if (resx.has("endTime")) {
                                    endTime = resx.getString("endTime");
                                }
                                if (resx.has("durationInMillis")) {
                                    durationInMillis = resx.getString("durationInMillis");
                                }
                                if (resx.has("startUserId")) {
                                    startUserId = resx.getString("startUserId");
                                }
                                if (resx.has("startActivityId")) {
                                    startActivityId = resx.getString("startActivityId");
                                }
                                if (resx.has("endActivityId")) {
                                    endActivityId = resx.getString("endActivityId");
                                }
                                if (resx.has("deleteReason")) {
                                    deleteReason = resx.getString("deleteReason");
                                }
                                if (resx.has("startUserName")) {
                                    startUserName = resx.getString("startUserName");
                                }
                                if (resx.has("isMyApproval")) {
                                    isMyApproval = resx.getString("isMyApproval");
                                }
                                if (resx.has("trusteed")) {
                                    trusteed = resx.getBoolean("trusteed");
                                }
                                if (resx.has("auditors")) {
                                    auditors = resx.getString("auditors");
                                }
                                // A missing auditors key leaves an empty string, and parsing it
                                // throws, dropping the whole page without a callback.
                                JSONArray allUsers = new JSONArray(auditors);
                                for (int n = 0; n < allUsers.length(); n++) {
                                    JSONObject user = allUsers.getJSONObject(n);
                                    String aid = "-1";
                                    String firstName = "";
                                    String lastName = "";
                                    String agencyApproval = "";
                                    String aaid = "";
                                    if (user.has("id")) {
                                        aid = user.getString("id");
                                    }
                                    if (user.has("firstName")) {
                                        firstName = user.getString("firstName");
                                    }
                                    if (user.has("lastName")) {
                                        lastName = user.getString("lastName");
                                    }
                                    if (user.has("agencyApproval")) {
                                        agencyApproval = user.getString("agencyApproval");
                                    }
                                    if (user.has("agencyApprovalId")) {
                                        aaid = user.getString("agencyApprovalId");
                                    }
                                    // myState is set only for trusteed processes. When the
                                    // signed-in user is the agency approver of an auditor entry,
                                    // the state names that auditor. When the user is the auditor,
                                    // it names the agency approver. Later entries overwrite
                                    // earlier matches.
                                    String mId = PlatformApp.userName;
                                    if (trusteed) {
                                        if (mId.equals(aaid)) {
                                            // Empty, missing or literal null names leave myState
                                            // unchanged for this entry.
                                            if (firstName == null || firstName.isEmpty() || firstName.equals("null")) {
                                            } else {
                                                // The format string receives two arguments: the name
                                                // and a closing parenthesis.
                                                myState = String.format(contextRef.get().getString(R.string.Apply_state_1), firstName, ")");
                                            }
                                        } else if (mId.equals(aid)) {
                                            if (agencyApproval == null || agencyApproval.isEmpty() || agencyApproval.equals("null")) {
                                            } else {
                                                // Same two-argument format with the agency
                                                // approver's name and a closing parenthesis.
                                                myState = String.format(contextRef.get().getString(R.string.Apply_state_2), agencyApproval, ")");
                                            }
                                        }
                                    }
                                }
                                HistoricProcess his = new HistoricProcess(id, url, processDefinitionId, processDefinitionUrl, startTime, endTime, durationInMillis, startUserId, startActivityId, endActivityId, deleteReason, startUserName, myState, isMyApproval);
                                hisArray.add(his);
                            }
                            if (historyQueryListener != null) {
                                // message is the request id as text, and the int argument carries
                                // the total count.
                                historyQueryListener.onHistoricProcesses(hisArray, String.valueOf(requestId), Integer.valueOf(totals));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each setter fills the single listener slot for its request kind. Passing null stops results
     * of that kind from being delivered, and a new listener replaces the old one for requests
     * still in flight.
     */
    public void setDepartmentUsersListener(DepartmentUsersListener listener) {
        departmentUsersListener = listener;
    }

    public void setMessageCountListener(MessageCountListener listener) {
        messageCountListener = listener;
    }

    public void setAuditableFlowListener(AuditableFlowListener listener) {
        auditableFlowListener = listener;
    }

    public void setAuditorsFlowListener(AuditorsFlowListener listener) {
        auditorsFlowListener = listener;
    }

    public void setTaskCommentListener(TaskCommentListener listener) {
        taskCommentListener = listener;
    }

    public void setFtpInfoListener(FtpInfoListener listener) {
        ftpInfoListener = listener;
    }

    public void setHistoryVariablesListener(HistoryVariablesListener listener) {
        historyVariablesListener = listener;
    }

    public void setLastProcdefListener(LastProcdefListener listener) {
        lastProcdefListener = listener;
    }

    public void setNotifyListener(NotifyListener listener) {
        notifyListener = listener;
    }

    public void setEntrustSetListener(EntrustSetListener listener) {
        setEntrustListener = listener;
    }

    public void setFindTrusteesListener(TrusteesFindListener listener) {
        findTrusteesListener = listener;
    }

    public void setUserTrusteesListener(UserTrusteesListener listener) {
        userTrusteesListener = listener;
    }

    public void setVariablesPutListener(VariablesPutListener listener) {
        variablesPutListener = listener;
    }

    public void setHistoryQueryListener(HistoryQueryListener listener) {
        historyQueryListener = listener;
    }

    public void setOutSendRecordListener(OutSendRecordListener listener) {
        outSendRecordListener = listener;
    }

    public void setMachineCodeQueryListener(MachineCodeQueryListener listener) {
        machineCodeQueryListener = listener;
    }

    public void setOutFileListener(OutFileListener listener) {
        outFileListener = listener;
    }

    public void setSoftwareQueryListener(SoftwareQueryListener listener) {
        softwareQueryListener = listener;
    }

    public void setRuntimeTaskListener(RuntimeTaskListener listener) {
        runtimeTaskListener = listener;
    }

    public void setSubmitTaskListener(TaskSubmitListener listener) {
        submitTaskListener = listener;
    }

    public void setUpdateTrusteeListener(TrusteeUpdateListener listener) {
        updateTrusteeListener = listener;
    }

    public void setVariablesListener(VariablesListener listener) {
        variablesListener = listener;
    }

    public void setAuditorPostListener(AuditorPostListener listener) {
        auditorPostListener = listener;
    }

    public void setAuditorsListener(AuditorsListener listener) {
        auditorsListener = listener;
    }

    public void setMachineCodeDeleteListener(MachineCodeDeleteListener listener) {
        machineCodeDeleteListener = listener;
    }

    public void setBatchMachineCodeDeleteListener(BatchMachineCodeDeleteListener listener) {
        batchMachineCodeDeleteListener = listener;
    }

    public void setSoftwareDeleteListener(SoftwareDeleteListener listener) {
        softwareDeleteListener = listener;
    }

    public void setBatchSoftwareDeleteListener(BatchSoftwareDeleteListener listener) {
        batchSoftwareDeleteListener = listener;
    }

    public void setDeleteEntrustListener(EntrustDeleteListener listener) {
        deleteEntrustListener = listener;
    }

    public void setDepartmentsListener(DepartmentsListener listener) {
        departmentsListener = listener;
    }

    /**
     * Builds the diagram viewer URL from the host and port resolved in the constructor. Both ids
     * are appended as given, without URL encoding.
     */
    public String buildDiagramUrl(String PROCESS_DEFINITION_ID, String PROCESS_INSTANCE_ID) {
        String diagramUrl = "http://" + serverHost + ":" + serverPort + "/trwfe/diagram-viewer/index.html?" + "processDefinitionId=" + PROCESS_DEFINITION_ID + "&processInstanceId=" + PROCESS_INSTANCE_ID;
        return diagramUrl;
    }

    private DepartmentsListener departmentsListener;

    /**
     * response is the success flag, and message carries departments packed as AuditableFlow, or an
     * empty list on failure.
     */
    public interface DepartmentsListener {
        void onDepartments(boolean response, ArrayList<AuditableFlow> message);
    }

    private DepartmentUsersListener departmentUsersListener;

    /**
     * Receives users packed as AuditableFlow on success, an empty list on transport error and null
     * on a parse failure.
     */
    public interface DepartmentUsersListener {
        void onDepartmentUsers(boolean response, ArrayList<AuditableFlow> message);
    }

    private MessageCountListener messageCountListener;

    /**
     * Always receives a number: 0 on failure or when the count is absent.
     */
    public interface MessageCountListener {
        void onMessageCount(int response);
    }

    private NotifyListener notifyListener;

    /**
     * Receives an empty list in both outcomes, so only the flag carries information.
     */
    public interface NotifyListener {
        void onProperties(boolean response, ArrayList<AuditableFlow> object);
    }

    private AuditorsFlowListener auditorsFlowListener;

    /**
     * message is the text true or false on success, or the exception text on failure.
     */
    public interface AuditorsFlowListener {
        void onStepAuditors(boolean response, String message);
    }

    private AuditableFlowListener auditableFlowListener;

    /**
     * Receives the parsed flows, or an empty list with false on transport error.
     */
    public interface AuditableFlowListener {
        void onAuditableFlows(boolean response, ArrayList<AuditableFlow> message);
    }

    private AuditorPostListener auditorPostListener;

    /**
     * message is the raw response body on success and the exception text on failure.
     */
    public interface AuditorPostListener {
        void onAuditorChecked(boolean response, String message);
    }

    private HistoryQueryListener historyQueryListener;

    /**
     * message is the request id, and id carries the total row count rather than a request id.
     */
    public interface HistoryQueryListener {
        void onHistoricProcesses(ArrayList<HistoricProcess> response, String message, int id);
    }

    private VariablesListener variablesListener;

    /**
     * message is the request id on success and the exception text with an empty list on error.
     */
    public interface VariablesListener {
        void onVariables(ArrayList<ProcessVariable> response, String message);
    }

    private HistoryVariablesListener historyVariablesListener;

    /**
     * Same convention as VariablesListener, for historic variables.
     */
    public interface HistoryVariablesListener {
        void onHistoryVariables(ArrayList<HisVariables> response, String message);
    }

    private RuntimeTaskListener runtimeTaskListener;

    /**
     * id is the total count, and processKey echoes the pw filter passed to getRuntimeTasks.
     */
    public interface RuntimeTaskListener {
        void onRuntimeTasks(ArrayList<ApprovalItem> response, String message, int id, String processKey);
    }

    private TrusteeUpdateListener updateTrusteeListener;

    /**
     * Called with false and the exception text on transport error, or with the msg-based result on
     * a parsed reply.
     */
    public interface TrusteeUpdateListener {
        void onTrusteeUpdated(boolean response, String message);
    }

    private TaskSubmitListener submitTaskListener;

    /**
     * agree echoes the auditPass value that was submitted.
     */
    public interface TaskSubmitListener {
        void onTaskSubmitted(boolean response, String message, boolean agree);
    }

    private FtpInfoListener ftpInfoListener;

    /**
     * object is null whenever response is false.
     */
    public interface FtpInfoListener {
        void onFtpInfo(boolean response, String message, UserInfo object);
    }

    private TaskCommentListener taskCommentListener;

    /**
     * Receives the parsed comments, or an empty list with false on transport error.
     */
    public interface TaskCommentListener {
        void onTaskComments(boolean response, ArrayList<TaskComment> object);
    }

    private LastProcdefListener lastProcdefListener;

    /**
     * May fire several times per request, once per definition returned.
     */
    public interface LastProcdefListener {
        void onLastProcdefId(boolean response, String message);
    }

    private VariablesPutListener variablesPutListener;

    /**
     * agree echoes whichever boolean the put method received, even though the callers name it
     * differently.
     */
    public interface VariablesPutListener {
        void onVariablesPut(boolean response, String message, boolean agree);
    }
    private AuditorsListener auditorsListener;

    public interface AuditorsListener {
        /**
         * message is the firstName, possibly empty, on success or the exception text on failure.
         */
        void onAuditor(boolean response, String message);
    }
    private UserTrusteesListener userTrusteesListener;

    public interface UserTrusteesListener {
        /**
         * Receives trustees whose seventh slot holds trusteeName, or an empty list with false on
         * any failure.
         */
        void onUserTrustees(boolean response, ArrayList<UserTrustee> object);
    }
    private TrusteesFindListener findTrusteesListener;

    public interface TrusteesFindListener {
        /**
         * Receives trustees whose seventh slot holds principalName, or an empty list with false on
         * any failure.
         */
        void onTrusteesFound(boolean response, ArrayList<UserTrustee> object);
    }

    private EntrustDeleteListener deleteEntrustListener;

    public interface EntrustDeleteListener {
        /**
         * message is the server's msg on a parsed reply, or the exception text on transport error.
         */
        void onEntrustDeleted(boolean response, String message);
    }
    private EntrustSetListener setEntrustListener;

    public interface EntrustSetListener {
        /**
         * Same convention as EntrustDeleteListener, for ext/trusteeSet.
         */
        void onEntrustSet(boolean response, String message);
    }
}
