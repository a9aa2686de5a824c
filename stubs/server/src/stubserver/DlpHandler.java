// Stand-in for the DLP server's account/device/policy operations (POST /dlp/<op>, LoginRequest body, JSON reply).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Status codes are those of app.command.ErrorMessages: 1 ok, 3 device disabled, 6 bad user, 7 bad password, 8 device not registered, 14 user disabled. */
class DlpHandler implements HttpHandler {
    /** The fields of an app.protocol.LoginRequest body (355 bytes). */
    static class Req {
        String user, password, remark, deviceId, model;
        int deviceType;

        Req(byte[] b) {
            user = text(b, 6, 50, StandardCharsets.UTF_8);
            password = text(b, 56, 100, StandardCharsets.UTF_8);
            remark = text(b, 156, 100, StandardCharsets.UTF_8);
            deviceId = text(b, 256, 20, StandardCharsets.UTF_8);
            deviceType = b[276];
            model = text(b, 277, 50, Charset.forName("GBK"));
        }

        static String text(byte[] b, int off, int len, Charset cs) {
            int end = off;
            while (end < off + len && b[end] != 0) end++;
            return new String(b, off, end - off, cs);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/dlp/".length());
        byte[] body = DlpServer.body(ex);
        if (body.length < 355) {
            DlpServer.reply(ex, 400, "");
            return;
        }
        JsonObject reply = new JsonObject();
        synchronized (DlpServer.class) {
            if (!answer(op, new Req(body), reply)) {
                DlpServer.reply(ex, 404, "");
                return;
            }
        }
        if (op.equals("login") && reply.has("token")) {
            // the out-send service (OutfileHandler) is served here too
            reply.addProperty("cloudUrl", "http://" + ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
        }
        DlpServer.reply(ex, 200, reply.toString());
    }

    private boolean answer(String op, Req req, JsonObject reply) throws IOException {
        JsonObject user = DlpServer.user(req.user);
        switch (op) {
            case "registerDevice": {
                JsonObject device = device(req.deviceId);
                if (device == null) {
                    device = new JsonObject();
                    device.addProperty("id", req.deviceId);
                    device.addProperty("model", req.model);
                    device.addProperty("type", req.deviceType);
                    device.addProperty("enabled", true);
                    DlpServer.array("devices").add(device);
                    DlpServer.save();
                }
                reply.addProperty("status", device.get("enabled").getAsBoolean() ? 1 : 3);
                return true;
            }
            case "checkDevice": {
                int status = account(user, req.password);
                JsonObject device = device(req.deviceId);
                if (status == 1 && device == null) status = 8;
                else if (status == 1 && !device.get("enabled").getAsBoolean()) status = 3;
                reply.addProperty("status", status);
                reply.add("version", DlpServer.data().get("serverVersion"));
                return true;
            }
            case "login":
            case "heartbeat":
            case "logout":
            case "language":
            case "deviceToken": {
                int status = account(user, req.password);
                JsonObject device = device(req.deviceId);
                if (status == 1 && op.equals("heartbeat") && device != null && !device.get("enabled").getAsBoolean()) status = 3;
                if (status == 1 && op.equals("login")) { // kept for the workflow server's token check
                    user.addProperty("token", md5(user.get("name").getAsString() + System.nanoTime()));
                    reply.add("token", user.get("token"));
                }
                if (status == 1 && op.equals("heartbeat")) reply.add("checkPolicy", policy(user).get("checkPolicy"));
                if (status == 1 && (op.equals("deviceToken") || op.equals("language"))) {
                    user.addProperty(op, req.remark);
                    DlpServer.save();
                }
                reply.addProperty("status", status);
                return true;
            }
            case "verifyAccount":
            case "policy": {
                int status = account(user, req.password);
                if (status == 1) {
                    JsonObject policy = policy(user);
                    if (op.equals("verifyAccount")) {
                        JsonElement md5 = policy.get("pkeyInfoMd5");
                        status = md5 != null && md5.getAsString().equalsIgnoreCase(req.remark) ? 3001 : 3000;
                        policy.addProperty("isPKMd5NotChanged", status == 3001);
                    }
                    reply.add("policy", policy);
                }
                reply.addProperty("status", status);
                return true;
            }
            case "changePassword": {
                int status = account(user, req.password);
                if (status == 1) {
                    user.addProperty("password", req.remark);
                    DlpServer.save();
                }
                reply.addProperty("status", status);
                return true;
            }
            default:
                return false;
        }
    }

    /** 1 when the user exists, is enabled and the password (clear or its MD5 hex) matches. */
    static int account(JsonObject user, String password) {
        if (user == null) return 6;
        if (!user.get("enabled").getAsBoolean()) return 14;
        String stored = user.get("password").getAsString();
        return stored.equals(password) || md5(stored).equalsIgnoreCase(password) ? 1 : 7;
    }

    /** The user's policy in the JSON form of app.protocol.UserPolicyAck.parseJson, plus the nick name. */
    static JsonObject policy(JsonObject user) {
        JsonObject policy = user.getAsJsonObject("policy").deepCopy();
        if (user.has("nickName")) policy.add("userNickName", user.get("nickName"));
        return policy;
    }

    static JsonObject device(String id) {
        for (JsonElement e : DlpServer.array("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
