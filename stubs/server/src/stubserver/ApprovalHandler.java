// Stand-in for the DLP server's approval operations (POST /dlp/approval/<op>, DetailPacket body, JSON reply).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * The applications live under "approvals" in the data file: the fields of app.approval.file.ApprovalInfoDetail
 * (approvalType is the kind: 1 decryption, 2 print-out, 3 offline, 4 out-send, 6 secret level) plus
 * approver, state (pending/agree/refuse), reply, decided, notified, flow (approver names per stage) and
 * content (the file's text, served by FtpStandIn), codes and software (machine codes, safe software).
 * Log and detail records and notices go out as Base64 of the byte records the app decodes.
 */
class ApprovalHandler implements HttpHandler {
    static final Charset GBK = Charset.forName("GBK");

    /**
     * The fields of an app.approval.file.DetailPacket body (409 bytes, little-endian ints); an out-send
     * decision comes as an app.approval.file.ReportPacket (761 bytes) whose settings are kept in settings.
     */
    static class Req {
        String user, guid, password, start, end, content;
        int type;
        long serial, count;
        JsonObject settings;

        Req(byte[] b) {
            user = DlpHandler.Req.text(b, 4, 20, GBK);
            guid = DlpHandler.Req.text(b, 24, 36, StandardCharsets.UTF_8);
            password = DlpHandler.Req.text(b, 60, 52, StandardCharsets.UTF_8);
            type = b[112];
            serial = num(b, 117);
            start = DlpHandler.Req.text(b, 121, 20, StandardCharsets.UTF_8);
            end = DlpHandler.Req.text(b, 141, 60, StandardCharsets.UTF_8);
            count = num(b, 201);
            content = DlpHandler.Req.text(b, 205, 200, GBK);
            if (b.length < 761) return;
            settings = new JsonObject();
            String[] flags = {"onlineCheck", "machineCodeCheck", "onlyOneComputer"};
            for (int i = 0; i < flags.length; i++) settings.addProperty(flags[i], b[405 + i]);
            settings.addProperty("useTimes", num(b, 408));
            settings.addProperty("useStartTime", DlpHandler.Req.text(b, 412, 20, StandardCharsets.UTF_8));
            settings.addProperty("useEndTime", DlpHandler.Req.text(b, 432, 20, StandardCharsets.UTF_8));
            settings.addProperty("openPassword", DlpHandler.Req.text(b, 452, 32, StandardCharsets.UTF_8));
            settings.addProperty("recyclePassword", DlpHandler.Req.text(b, 484, 32, StandardCharsets.UTF_8));
            settings.addProperty("hint", DlpHandler.Req.text(b, 516, 200, StandardCharsets.UTF_8));
            flags = new String[] {"allowEdit", "allowPrint", "allowPrintScreen", "openHintPermission", "overTimeAutoDelete", "userChooseOpen"};
            for (int i = 0; i < flags.length; i++) settings.addProperty(flags[i], b[716 + i]);
            settings.addProperty("safeSoftware", b[726]);
            settings.addProperty("useEndTimeRemind", b[727]);
            settings.addProperty("byChooseVmopen", b[728]);
        }

        static long num(byte[] b, int off) {
            return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/dlp/approval/".length());
        byte[] body = DlpServer.body(ex);
        if (body.length < 409) {
            DlpServer.reply(ex, 400, "");
            return;
        }
        Req req = new Req(body);
        JsonObject reply = new JsonObject();
        synchronized (DlpServer.class) {
            int status = DlpHandler.account(DlpServer.user(req.user), req.password);
            if (status == 1) status = answer(op, req, reply);
            if (status < 0) {
                DlpServer.reply(ex, 404, "");
                return;
            }
            reply.addProperty("status", status);
        }
        DlpServer.reply(ex, 200, reply.toString());
    }

    private int answer(String op, Req req, JsonObject reply) throws IOException {
        JsonObject item = find(req.user, req.guid);
        switch (op) {
            case "count": {
                JsonObject counts = new JsonObject();
                int total = 0;
                for (JsonObject a : mine(req.user, "pending")) {
                    String kind = a.get("approvalType").getAsString();
                    counts.addProperty(kind, (counts.has(kind) ? counts.get(kind).getAsInt() : 0) + 1);
                    total++;
                }
                reply.add("counts", counts);
                reply.addProperty("total", total);
                return 1;
            }
            case "list": {
                JsonArray items = new JsonArray();
                for (JsonObject a : mine(req.user, "pending")) {
                    if (a.get("approvalType").getAsInt() == req.type) items.add(a);
                }
                reply.add("items", items);
                return 1;
            }
            case "submit": {
                if (item == null) return 5;
                if (!"pending".equals(item.get("state").getAsString())) return 10;
                item.addProperty("state", req.type == 1 ? "agree" : "refuse");
                item.addProperty("reply", req.content);
                item.addProperty("decided", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if (req.serial > 0) item.addProperty("destLevel", req.serial);
                if (req.settings != null) {
                    for (java.util.Map.Entry<String, JsonElement> e : req.settings.entrySet()) item.add(e.getKey(), e.getValue());
                }
                DlpServer.save();
                return 1;
            }
            case "logs": {
                JsonArray records = new JsonArray();
                for (JsonObject a : mine(req.user, null)) {
                    String state = a.get("state").getAsString();
                    String day = a.has("decided") ? a.get("decided").getAsString().substring(0, 10) : "";
                    if (state.equals("pending") || (req.type != 0 && a.get("approvalType").getAsInt() != req.type)
                            || (req.count != 0 && req.count != (state.equals("agree") ? 1 : 2))
                            || (!req.start.isEmpty() && day.compareTo(req.start) < 0) || (!req.end.isEmpty() && day.compareTo(req.end) > 0)
                            || !s(a, "applyUserName").contains(req.content)) continue;
                    records.add(log(a));
                }
                reply.add("records", records);
                return 1;
            }
            case "detail":
                if (item == null) return 5;
                reply.addProperty("record", detail(item, req.type));
                return 1;
            case "codes": // app.approval.file.FileHeader: customer name 30, machine code 40
            case "software": { // app.approval.file.UploadInfo: description 64@4, name 32@68, signer 128@132, MD5 36@260, remark 40@296, flags@336
                if (item == null) return 5;
                JsonArray records = new JsonArray();
                for (JsonElement e : item.has(op) ? item.getAsJsonArray(op) : new JsonArray()) {
                    JsonObject r = e.getAsJsonObject();
                    byte[] b = new byte[op.equals("codes") ? 70 : 340];
                    if (op.equals("codes")) {
                        put(b, 0, 30, s(r, "name"));
                        put(b, 30, 40, s(r, "code"));
                    } else {
                        put(b, 4, 64, s(r, "description"));
                        put(b, 68, 32, s(r, "name"));
                        put(b, 132, 128, s(r, "signer"));
                        put(b, 260, 36, s(r, "md5"));
                        put(b, 296, 40, s(r, "remark"));
                        num(b, 336, r, "flags");
                    }
                    records.add(Base64.getEncoder().encodeToString(b));
                }
                reply.add("records", records);
                return 1;
            }
            case "alert": { // app.approval.file.DownloadFileResp: where the FTP stand-in serves the file, and its account
                if (item == null) return 5;
                byte[] b = new byte[475];
                num(b, 0, item, "fileSize");
                put(b, 6, 52, req.guid);
                put(b, 58, 255, s(item, "fileName"));
                put(b, 313, 64, "127.0.0.1");
                int port = FtpStandIn.port();
                b[377] = (byte) port;
                b[378] = (byte) (port >> 8);
                put(b, 379, 64, "/files/" + req.guid);
                reply.addProperty("resp", Base64.getEncoder().encodeToString(b));
                reply.add("ftpUser", DlpServer.data().getAsJsonObject("ftp").get("user"));
                reply.add("ftpPassword", DlpServer.data().getAsJsonObject("ftp").get("password"));
                return 1;
            }
            case "flow": {
                if (item == null) return 5;
                JsonArray stages = new JsonArray();
                for (JsonElement stage : item.getAsJsonArray("flow")) {
                    JsonArray entries = new JsonArray();
                    for (JsonElement name : stage.getAsJsonArray()) {
                        JsonObject e = new JsonObject();
                        e.add("name", name);
                        e.addProperty("type", name.getAsString().equalsIgnoreCase(req.user) && !"pending".equals(s(item, "state")) ? 1 : 0);
                        entries.add(e);
                    }
                    JsonObject list = new JsonObject();
                    list.addProperty("total", entries.size());
                    list.add("entries", entries);
                    stages.add(list);
                }
                JsonObject flow = new JsonObject();
                flow.addProperty("totalCount", stages.size());
                flow.add("items", stages);
                reply.add("flow", flow);
                return 1;
            }
            case "notices": {
                JsonArray notices = new JsonArray();
                for (JsonObject a : mine(req.user, "pending")) {
                    if (a.has("notified") && a.get("notified").getAsBoolean()) continue;
                    byte[] b = new byte[309];
                    b[0] = a.get("approvalType").getAsByte();
                    put(b, 1, 52, s(a, "applyGuid"));
                    put(b, 53, 256, s(a, "applyUserName") + ": " + s(a, "fileName"));
                    notices.add(Base64.getEncoder().encodeToString(b));
                    a.addProperty("notified", true);
                }
                if (notices.size() > 0) DlpServer.save();
                reply.add("notices", notices);
                return 1;
            }
            default:
                return -1;
        }
    }

    /** app.approval.file.CompactRecord (495 bytes). */
    static String log(JsonObject a) {
        byte[] b = new byte[495];
        b[0] = a.get("approvalType").getAsByte();
        put(b, 1, 52, s(a, "applyGuid"));
        put(b, 53, 116, s(a, "applyUserName"));
        put(b, 169, 20, s(a, "applyDate"));
        put(b, 189, 255, s(a, "fileName"));
        num(b, 444, a, "fileSize");
        put(b, 448, 20, s(a, "useStartTime"));
        put(b, 468, 20, s(a, "useEndTime"));
        num(b, 488, a, "dataServerId");
        b[492] = (byte) ("agree".equals(s(a, "state")) ? 1 : 2);
        b[493] = (byte) n(a, "isDir");
        b[494] = (byte) n(a, "fileState");
        return Base64.getEncoder().encodeToString(b);
    }

    /** The detail record of each kind: ApprovalRecord, StandardRecord, IdentityRecordLite, FullRecord, IdentityRecord. */
    static String detail(JsonObject a, int kind) {
        String flow = a.getAsJsonArray("flow").toString().replaceAll("[\\[\\]\"]", "").replace(",", " > ");
        byte[] b;
        switch (kind) {
            case 1:
                b = new byte[524];
                put(b, 57, 116, s(a, "applyUserName"));
                put(b, 173, 20, s(a, "applyDate"));
                put(b, 193, 255, s(a, "fileName"));
                put(b, 456, 64, flow);
                num(b, 520, a, "fileSize");
                break;
            case 3:
                b = new byte[305];
                put(b, 57, 116, s(a, "applyUserName"));
                put(b, 173, 20, s(a, "applyDate"));
                put(b, 193, 20, s(a, "useStartTime"));
                put(b, 213, 20, s(a, "useEndTime"));
                put(b, 237, 64, flow);
                break;
            case 6:
                b = new byte[532];
                put(b, 57, 116, s(a, "applyUserName"));
                put(b, 173, 20, s(a, "applyDate"));
                put(b, 193, 255, s(a, "fileName"));
                num(b, 448, a, "fileSize");
                num(b, 452, a, "maxSrcLevel");
                num(b, 456, a, "destLevel");
                put(b, 464, 64, flow);
                break;
            default: // 2 print-out (StandardRecord) and 4 out-send (FullRecord) share bytes 0-530
                b = new byte[kind == 4 ? 844 : 603];
                put(b, 57, 116, s(a, "applyUserName"));
                put(b, 173, 20, s(a, "applyDate"));
                put(b, 193, 255, s(a, "fileName"));
                num(b, 448, a, "fileSize");
                b[452] = (byte) n(a, "onlineCheck");
                b[453] = (byte) n(a, "machineCodeCheck");
                b[454] = (byte) n(a, "onlyOneComputer");
                num(b, 455, a, "useTimes");
                put(b, 459, 20, s(a, "useStartTime"));
                put(b, 479, 20, s(a, "useEndTime"));
                if (kind == 4) {
                    String[] flags = {"allowEdit", "allowPrint", "allowPrintScreen", "openHintPermission", "overTimeAutoDelete", "userChooseOpen"};
                    for (int i = 0; i < flags.length; i++) b[763 + i] = (byte) n(a, flags[i]);
                    put(b, 773, 64, flow);
                    b[841] = (byte) n(a, "safeSoftware");
                    b[842] = (byte) n(a, "useEndTimeRemind");
                    b[843] = (byte) n(a, "byChooseVmopen");
                } else {
                    put(b, 535, 64, flow);
                }
        }
        return Base64.getEncoder().encodeToString(b);
    }

    static java.util.List<JsonObject> mine(String user, String state) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : DlpServer.array("approvals")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "approver").equalsIgnoreCase(user) && (state == null || state.equals(s(a, "state")))) list.add(a);
        }
        return list;
    }

    static JsonObject find(String user, String guid) {
        for (JsonObject a : mine(user, null)) if (s(a, "applyGuid").equals(guid)) return a;
        return null;
    }

    static String s(JsonObject a, String key) {
        return a.has(key) ? a.get(key).getAsString() : "";
    }

    static long n(JsonObject a, String key) {
        return a.has(key) ? a.get(key).getAsLong() : 0;
    }

    static void put(byte[] b, int off, int len, String text) {
        byte[] t = text.getBytes(GBK);
        System.arraycopy(t, 0, b, off, Math.min(t.length, len - 1));
    }

    static void num(byte[] b, int off, JsonObject a, String key) {
        long v = n(a, key);
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }
}
