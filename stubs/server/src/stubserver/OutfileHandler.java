// Stand-in for the cloud out-send file service (/open/ldApp/v2/staff/outfile...): out-sent files, their access log,
// machine codes and trusted software, kept in the store under "outFiles", "outFileLogs", "machineCodes", "trustSoftware".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lists (GET, app.presenter.WorkflowApi): query applicationCode, companyCode, encryptData, ts; encryptData is
 * Base64(AES/ECB/PKCS5(json)) under the caller's key md5Hex(signKey + companyCode + ts); the reply is
 * {"status":"200","data":Base64(AES(page))} under the same key. Deletes (DELETE, JSON body of the same four fields).
 * Adds and changes (POST/PUT, app.command.CloudServerClient): JSON {companyCode, ts, sign, staffId, data} with
 * sign = md5Hex or SHA-256 hex of (signKey + companyCode + ts); POST .../power answers {"status","data"} as the
 * lists do. Status "200" ok, "40100" bad key or sign, "211" bad data or unknown id.
 */
class OutfileHandler implements HttpHandler {
    static final String BASE = "/open/ldApp/v2/staff/outfile";
    /** The signing keys the app's screens use. */
    static final String[] KEYS = {"YOUR_SIGN_KEY", "YOUR_SECRET_KEY", "YOUR_APP_KEY", "YOUR_APP_SECRET",
            "API_SIGNING_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(BASE.length()).split("/");
        String kind = path.length > 1 ? path[1] : "";
        String id = path.length > 2 ? path[2] : null;
        if (kind.matches("\\d+")) { // PUT .../outfile/{id}
            id = kind;
            kind = "";
        }
        String method = ex.getRequestMethod();
        JsonObject reply = new JsonObject();
        synchronized (DlpServer.class) {
            try {
                if (method.equals("GET")) {
                    list(kind, query(ex.getRequestURI().getRawQuery()), reply);
                } else {
                    JsonObject body = JsonParser.parseString(new String(DlpServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (method.equals("DELETE")) delete(kind, id, body, reply);
                    else if (kind.equals("power")) power(body, reply);
                    else change(kind, method.equals("POST") ? null : id, body, reply);
                }
            } catch (RuntimeException e) {
                reply.addProperty("status", "211");
            }
        }
        DlpServer.reply(ex, 200, reply.toString());
    }

    private static String table(String kind) {
        switch (kind) {
            case "": return "outFiles";
            case "log": return "outFileLogs";
            case "machineCode": return "machineCodes";
            case "trustSoftware": return "trustSoftware";
            default: throw new IllegalArgumentException(kind);
        }
    }

    private void list(String kind, Map<String, String> q, JsonObject reply) throws IOException {
        String[] key = new String[1];
        JsonObject f = open(q.get("encryptData"), q.get("companyCode"), q.get("ts"), key);
        if (f == null) {
            reply.addProperty("status", "40100");
            return;
        }
        JsonArray hits = new JsonArray();
        for (JsonElement e : DlpServer.array(table(kind))) {
            JsonObject row = e.getAsJsonObject();
            boolean ok;
            switch (kind) {
                case "": ok = is(row, "uuid", f, "uuid") && has(row, "name", f, "name") && is(row, "staffAccount", f, "staffAccount")
                        && has(row, "depName", f, "departmentName") && within(row, "createDate", f); break;
                case "log": ok = is(row, "uuid", f, "uuid") && has(row, "fileName", f, "fileName")
                        && is(row, "staffAccount", f, "staffAccount") && within(row, "reqTime", f); break;
                case "machineCode": ok = is(row, "uuid", f, "uuid") && has(row, "szUserName", f, "szUserName")
                        && has(row, "szMachine", f, "szMachine"); break;
                default: ok = is(row, "uuid", f, "uuid") && has(row, "szSoftName", f, "szSoftName")
                        && has(row, "szDescriptor", f, "szDescriptor");
            }
            if (ok) hits.add(row);
        }
        int pageNo = Math.max(1, f.get("pageNo").getAsInt()), pageSize = Math.max(1, f.get("pageSize").getAsInt());
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("total", hits.size());
        page.addProperty("totalPage", (hits.size() + pageSize - 1) / pageSize);
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) list.add(hits.get(i));
        page.add("list", list);
        reply.addProperty("status", "200");
        reply.addProperty("data", Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, page.toString().getBytes(StandardCharsets.UTF_8), key[0])));
    }

    private void delete(String kind, String id, JsonObject body, JsonObject reply) throws IOException {
        JsonObject f = open(body.get("encryptData").getAsString(), body.get("companyCode").getAsString(),
                body.get("ts").getAsString(), new String[1]);
        if (f == null) {
            reply.addProperty("status", "40100");
            return;
        }
        JsonArray ids = new JsonArray();
        if ("batchDelete".equals(id)) ids = f.getAsJsonArray("deleteIds");
        else ids.add(id);
        int removed = 0;
        for (Iterator<JsonElement> it = DlpServer.array(table(kind)).iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getAsJsonObject().get("id"))) {
                it.remove();
                removed++;
            }
        }
        DlpServer.save();
        reply.addProperty("status", removed > 0 ? "200" : "211");
    }

    private void change(String kind, String id, JsonObject body, JsonObject reply) throws IOException {
        String base = body.get("companyCode").getAsString() + body.get("ts").getAsString();
        String sign = body.get("sign").getAsString();
        boolean signed = false;
        for (String k : KEYS) signed |= sign.equals(hex("MD5", k + base)) || sign.equals(hex("SHA-256", k + base));
        if (!signed) {
            reply.addProperty("status", "40100");
            return;
        }
        JsonObject data = body.getAsJsonObject("data");
        JsonArray rows = DlpServer.array(table(kind));
        JsonObject row = null;
        if (id == null) {
            int max = 0;
            for (JsonElement e : rows) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
            row = new JsonObject();
            row.addProperty("id", String.valueOf(max + 1));
            rows.add(row);
        } else {
            for (JsonElement e : rows) if (e.getAsJsonObject().get("id").getAsString().equals(id)) row = e.getAsJsonObject();
        }
        if (row == null) {
            reply.addProperty("status", "211");
            return;
        }
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getKey().equals("id")) row.add(e.getKey(), e.getValue());
        }
        DlpServer.save();
        reply.addProperty("status", "200");
    }

    /** The user's out-send rights (depTree, resourceTree) under key md5Hex(salt + companyCode + ts), signed by SHA-256 hex of that key. */
    private void power(JsonObject body, JsonObject reply) {
        String key = hex("MD5", "SIGN_SALT_PLACEHOLDER" + body.get("companyCode").getAsString() + body.get("ts").getAsString());
        JsonObject user = DlpServer.user(body.getAsJsonObject("data").get("staffAccount").getAsString());
        if (user == null || !body.get("sign").getAsString().equals(hex("SHA-256", key))) {
            reply.addProperty("status", "40100");
            return;
        }
        JsonObject power = new JsonObject();
        power.add("depTree", user.get("depTree"));
        power.add("resourceTree", user.get("resourceTree"));
        reply.addProperty("status", "200");
        reply.addProperty("data", Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, power.toString().getBytes(StandardCharsets.UTF_8), key)));
    }

    /** The request's JSON, decrypted with the first key that gives JSON carrying the same ts; key[0] gets that key. */
    private static JsonObject open(String data, String companyCode, String ts, String[] key) {
        byte[] raw = Base64.getMimeDecoder().decode(data);
        for (String k : KEYS) {
            String aesKey = hex("MD5", k + companyCode + ts);
            try {
                JsonObject json = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, raw, aesKey),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                if (ts.equals(json.get("ts").getAsString())) {
                    key[0] = aesKey;
                    return json;
                }
            } catch (RuntimeException wrongKey) {
                // try the next key
            }
        }
        return null;
    }

    /** AES/ECB/PKCS5 with the key's bytes. */
    private static byte[] aes(int mode, byte[] in, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String filter(JsonObject f, String name) {
        JsonElement e = f.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** No filter, or the field equals it. */
    private static boolean is(JsonObject row, String field, JsonObject f, String name) {
        String v = filter(f, name);
        return v.isEmpty() || v.equals(row.get(field).getAsString());
    }

    /** No filter, or the field contains it. */
    private static boolean has(JsonObject row, String field, JsonObject f, String name) {
        String v = filter(f, name);
        return v.isEmpty() || row.get(field).getAsString().contains(v);
    }

    /** The "yyyy-MM-dd HH:mm:ss" field is within startTime..endTime (a bare date end covers its whole day). */
    private static boolean within(JsonObject row, String field, JsonObject f) {
        String v = row.get(field).getAsString(), from = filter(f, "startTime"), to = filter(f, "endTime");
        if (to.length() == 10) to += " 23:59:59";
        return (from.isEmpty() || v.compareTo(from) >= 0) && (to.isEmpty() || v.compareTo(to) <= 0);
    }
}
