/*
 * Builds and sends the approval requests of CloudServerClient and turns their replies into the
 * shared state held by PlatformApp. Every call starts with packet, which stamps the session
 * credentials and the time in seconds. It then goes through exchange, which POSTs the bytes and
 * returns the reply's status, with the parsed JSON in a one-element array. A reply is applied only
 * when the status is 1; otherwise the shared lists and details keep their earlier contents. All
 * calls block the calling thread until the server answers.
 */
package app.command;

import android.support.v4.app.Fragment;
import android.util.Base64;

import com.google.gson.Gson;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.viewer.ShSwitchView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.approval.file.ApplyFileDetail;
import app.approval.file.ApprovalCount;
import app.approval.file.ApprovalInfoDetail;
import app.approval.file.ApprovalRecord;
import app.approval.file.CompactRecord;
import app.approval.file.DetailPacket;
import app.approval.file.DownloadFileResp;
import app.approval.file.FileRecordList;
import app.approval.file.FullRecord;
import app.approval.file.IdentityRecord;
import app.approval.file.IdentityRecordLite;
import app.approval.file.LoginReply;
import app.approval.file.ReportPacket;
import app.approval.file.StandardRecord;
import approval.ui.OutsendSettingsFragment;

/**
 * The approval calls of CloudServerClient: each POSTs a DetailPacket (user, password in remark, the
 * application GUID in title, kind or decision in type, reply text in content) to
 * /dlp/approval/&lt;op&gt; and reads a JSON reply with "status"; pending applications come as JSON
 * objects of ApprovalInfoDetail, log records and notices as Base64 of the record bytes.
 */
class ApprovalCalls {
    /**
     * One Gson instance, shared by list and flow, maps reply objects onto ApprovalInfoDetail and
     * FileRecordList by field name.
     */
    private static final Gson GSON = new Gson();

    /**
     * The timestamp is Unix seconds, so 1700000000123 ms becomes 1700000000; guid and content may
     * be null for calls that name no application.
     */
    static DetailPacket packet(int type, String guid, String content) {
        DetailPacket p = new DetailPacket();
        p.setName(AppSession.userName);
        p.setRemark(AppSession.password);
        p.setType((byte) type);
        p.setTitle(guid);
        p.setContent(content);
        p.setTimestamp(System.currentTimeMillis() / 1000);
        return p;
    }

    /** The status of the exchange, or -1 network, -2 timeout, -3 bad reply; reply[0] holds the JSON. */
    static int exchange(String op, DetailPacket body, JSONObject[] reply) {
        return exchange(op, body.toBytes(), reply);
    }

    /**
     * When send returns null (an HTTP status other than 200), this overload yields -5 rather than
     * -1 and leaves reply[0] unset.
     */
    static int exchange(String op, byte[] body, JSONObject[] reply) {
        try {
            // The URL is rebuilt from AppSession on every call, so a changed server address or
            // port applies to the next request.
            String json = CloudServerClient.send("http://" + AppSession.serverIp + ":" + AppSession.serverPort + "/dlp/approval/" + op,
                    "POST", "application/octet-stream", body);
            if (json == null) return -5;
            reply[0] = new JSONObject(json);
            // getInt throws JSONException when status is absent or not a number, which becomes -3;
            // reply[0] is already set by then.
            return reply[0].getInt("status");
        } catch (SocketTimeoutException e) {
            return -2;
        } catch (JSONException e) {
            return -3;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Reads element i as a string and decodes it as Base64 without line wraps; getString throws
     * JSONException for an index past the end.
     */
    static byte[] bytes(JSONArray array, int i) throws JSONException {
        return Base64.decode(array.getString(i), Base64.NO_WRAP);
    }

    static int count(PlatformApp app) {
        JSONObject[] reply = new JSONObject[1];
        int status = exchange("count", packet(0, null, null), reply);
        if (status == 1) {
            // The per-kind map is keyed by the kind numbers as strings, the same numbers list
            // sends: 1 decryption, 2 print-out, 3 offline, 4 out-send, 6 dense; optLong gives 0
            // for a missing key.
            JSONObject c = reply[0].optJSONObject("counts");
            ApprovalCount count = new ApprovalCount();
            count.setPendingCount(reply[0].optLong("total"));
            count.setDecryptionCount(c.optLong("1"));
            count.setPrintOutCount(c.optLong("2"));
            count.setOfflineCount(c.optLong("3"));
            count.setOutCount(c.optLong("4"));
            count.setDenseCount(c.optLong("6"));
            // A fresh object is handed to PlatformApp on every successful call instead of updating
            // the previous one in place.
            app.setApprovalCounts(count);
        }
        return status;
    }

    /** Replaces the shared pending list with the applications of that kind. */
    static int list(PlatformApp app, int kind) {
        JSONObject[] reply = new JSONObject[1];
        // The kind goes in the packet's type byte, and the server answers with pending
        // applications of that kind only.
        int status = exchange("list", packet(kind, null, null), reply);
        if (status == 1) {
            JSONArray items = reply[0].optJSONArray("items");
            // The list is cleared only on status 1, and it is also cleared when items is missing,
            // which leaves it empty; a failed call keeps the old entries.
            app.getItemList().clear();
            for (int i = 0; items != null && i < items.length(); i++) {
                // Each item is turned back into JSON text so that Gson can map it onto
                // ApprovalInfoDetail.
                app.getItemList().add(GSON.fromJson(items.optJSONObject(i).toString(), ApprovalInfoDetail.class));
            }
        }
        return status;
    }

    /** A decision (1 agree, 2 refuse) with the reply text; level for a secret-level change, settings for out-send. */
    static int submit(PlatformApp app, byte action, String text, ApprovalInfoDetail item, long level, Fragment settings) {
        // An OutsendSettingsFragment switches to the extended ReportPacket body, and the level
        // argument is not sent; any other fragment, or null, takes the plain packet.
        if (settings instanceof OutsendSettingsFragment) {
            // Only the status is returned; the reply object is dropped.
            return exchange("submit", outsend(action, text, item, (OutsendSettingsFragment) settings), new JSONObject[1]);
        }
        DetailPacket p = packet(action, item.getApplyGuid(), text);
        // The serial field carries the secret level; the plain decision calls pass 0.
        p.setSerial(level);
        return exchange("submit", p, new JSONObject[1]);
    }

    /**
     * An out-send decision with every setting of the form: a ReportPacket, whose fields from flagA on
     * are laid out as the out-send record (FullRecord) reads them back.
     */
    static byte[] outsend(byte action, String text, ApprovalInfoDetail item, OutsendSettingsFragment s) {
        // The header fields mirror packet, so the server reads the same user, application and
        // decision as in a plain submit.
        ReportPacket p = new ReportPacket();
        p.setName(AppSession.userName);
        p.setRemark(AppSession.password);
        p.setType(action);
        p.setTitle(item.getApplyGuid());
        p.setContent(text);
        p.setTimestamp(System.currentTimeMillis() / 1000);
        p.setFlagA(on(s.onlineCheckSwitch));
        p.setFlagB(on(s.machineCodeCheckSwitch));
        p.setFlagC(on(s.onlyOneComputerSwitch));
        // The count and the two times are copied as the fragment holds them; only the three text
        // boxes below are read from their views here.
        p.setCode(s.useTimes);
        p.setOwner(s.useStartTime);
        p.setLabel(s.useEndTime);
        // The open password, recycle password and hint text fill the status, extra and body slots.
        p.setStatus(s.openPasswordText.getText().toString());
        p.setExtra(s.recyclePasswordText.getText().toString());
        p.setBody(s.hintContentText.getText().toString());
        p.setFlagD(on(s.allowEditSwitch));
        p.setFlagE(on(s.allowPrintSwitch));
        p.setFlagF(on(s.allowPrintScreenSwitch));
        p.setFlagG(on(s.openHintPermissionSwitch));
        p.setFlagH(on(s.overdueAutoDeleteSwitch));
        p.setFlagI(on(s.chooseOpenSwitch));
        p.setMode(on(s.approverSwitch));
        p.setSubMode(on(s.useEndTimeRemindSwitch));
        p.setExtraFlag(on(s.chooseVmOpenSwitch));
        // These bytes go through the byte[] overload of exchange, so DetailPacket.toBytes is not
        // involved.
        return p.toExtendedBytes();
    }

    /**
     * Turns a switch state into a wire flag: 1 when on, 0 when off.
     */
    static byte on(ShSwitchView view) {
        return (byte) (view.isOn() ? 1 : 0);
    }

    /** Fills the shared log list; type 0 and result 0 mean all, dates are yyyy-MM-dd. */
    static int logs(PlatformApp app, byte type, byte result, String start, String end, String user) {
        // The user filter rides in content, the result filter in count, and the two dates in
        // operator and description.
        DetailPacket p = packet(type, null, user);
        p.setCount(result);
        p.setOperator(start);
        p.setDescription(end);
        JSONObject[] reply = new JSONObject[1];
        int status = exchange("logs", p, reply);
        if (status == 1) {
            try {
                // getJSONArray turns a missing records array into JSONException, so -3 comes back
                // and the old log list is left intact.
                JSONArray records = reply[0].getJSONArray("records");
                app.getLogList().clear();
                // If an element fails partway, -3 is returned with the list already cleared and
                // partly filled.
                for (int i = 0; i < records.length(); i++) app.getLogList().add(new CompactRecord(bytes(records, i)));
            } catch (JSONException e) {
                return -3;
            }
        }
        return status;
    }

    /** The detail record of a decided application, by kind. */
    static int detail(PlatformApp app, byte type, CompactRecord record) {
        JSONObject[] reply = new JSONObject[1];
        int status = exchange("detail", packet(type, record.getApplyGuid(), null), reply);
        if (status == 1) {
            // The record is decoded before the kind is checked, so an unknown kind still costs a
            // full exchange.
            byte[] b = Base64.decode(reply[0].optString("record"), Base64.NO_WRAP);
            // Each kind has its own record class; for example, type 4 parses the bytes as
            // FullRecord and stores them as the out-send detail.
            switch (type) {
                case 1: app.setDecryptionLogDetail(new ApprovalRecord(b)); break;
                case 2: app.setPrintOutLogDetail(new StandardRecord(b)); break;
                case 3: app.setOfflineLogDetail(new IdentityRecordLite(b)); break;
                case 4: app.setOutSendLogDetail(new FullRecord(b)); break;
                case 6: app.setDenseLogDetail(new IdentityRecord(b)); break;
                // A kind outside 1, 2, 3, 4 and 6 returns -5 even when the server answered 1, and
                // no detail is stored.
                default: return -5;
            }
        }
        return status;
    }

    /** The approval flow of an application: one step list per stage. */
    static int flow(PlatformApp app, ApprovalInfoDetail item) {
        JSONObject[] reply = new JSONObject[1];
        int status = exchange("flow", packet(0, item.getApplyGuid(), null), reply);
        // The flow object is mapped by Gson onto FileRecordList and replaces the shared flow.
        if (status == 1) app.setApprovalFlow(GSON.fromJson(reply[0].optJSONObject("flow").toString(), FileRecordList.class));
        return status;
    }

    /** Machine codes (op "codes", FileHeader records) or safe software (op "software", UploadInfo records) of an application. */
    static <T> int records(String op, ApprovalInfoDetail item, java.util.List<T> list, java.util.function.Function<byte[], T> decode) {
        JSONObject[] reply = new JSONObject[1];
        int status = exchange(op, packet(0, item.getApplyGuid(), null), reply);
        if (status == 1) {
            JSONArray records = reply[0].optJSONArray("records");
            // On success the target list is cleared even when records is missing, then filled in
            // reply order.
            list.clear();
            for (int i = 0; records != null && i < records.length(); i++) list.add(decode.apply(Base64.decode(records.optString(i), Base64.NO_WRAP)));
        }
        return status;
    }

    /** Where to fetch the application's file: sets the current download task. */
    static int alert(PlatformApp app, ApplyFileDetail file) {
        JSONObject[] reply = new JSONObject[1];
        // The packet type is the file's own approval type, not a kind chosen by the caller.
        int status = exchange("alert", packet(file.getApprovalType(), file.getApplyGuid(), null), reply);
        if (status == 1) {
            // resp holds the DownloadFileResp bytes in Base64; the FTP account comes as separate
            // plain JSON fields and is added to the task afterwards.
            DownloadFileResp task = new DownloadFileResp(Base64.decode(reply[0].optString("resp"), Base64.NO_WRAP));
            task.setFtpAccount(reply[0].optString("ftpUser"), reply[0].optString("ftpPassword"));
            // The new task replaces any current one in PlatformApp.
            app.setCurrentTask(task);
        }
        return status;
    }

    /** New-application notices for this approver (LoginReply bodies), each raised as a notification. */
    static void notices(PlatformApp app) {
        JSONObject[] reply = new JSONObject[1];
        // There is no return value: a status other than 1 just ends the call, and no notice is
        // shown.
        if (exchange("notices", packet(0, null, null), reply) != 1) return;
        JSONArray notices = reply[0].optJSONArray("notices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            try {
                // Notifications are raised in reply order, one per LoginReply.
                app.showApprovalNotification(new LoginReply(bytes(notices, i)));
            } catch (JSONException e) {
                // A bad element stops the loop: notices after it are not shown, while those before
                // it already were.
                return;
            }
        }
    }
}
