// Stand-in for the workflow server's REST API (/trwfe/...: tasks, history, comments, identity, entrustment), store key "workflow".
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store ("workflow" in the data file): departments {id,parentId,name}; users {id (numeric), name
 * (login), firstName, lastName, department}; flows {id, key, name}; processes {id, processDefinitionId,
 * startUserId, startUserName, startTime (or ageHours), assignee, taskId while pending, variables{},
 * comments[], endTime, decidedBy}; trustees {id, principalId, trusteeId, sfProcess, beginTime, endTime,
 * read}; nextId; properties (management/properties). A process's variables FtpID and SavePath place
 * its file (text "content") on the FTP stand-in. A submitted decision ends the process, so it leaves
 * the pending lists and enters the history. Calls but noauth/ and the diagram page (a WebView's) need
 * the Basic credentials of a DLP account (401 otherwise).
 */
class WorkflowHandler implements HttpHandler {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter LENIENT = DateTimeFormatter.ofPattern("yyyy-M-d'T'H:m:s");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-M-d H:m[:s]");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/trwfe/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(DlpServer.body(ex), StandardCharsets.UTF_8);
        String method = ex.getRequestMethod();
        if (path.startsWith("diagram-viewer/")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            byte[] page = ("<html><body><h3>" + q.get("processDefinitionId") + "</h3><p>" + q.get("processInstanceId")
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
            return;
        }
        if (!path.startsWith("noauth/") && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"trwfe\"");
            DlpServer.reply(ex, 401, "");
            return;
        }
        String reply;
        synchronized (DlpServer.class) {
            reply = answer(method, path, q, body);
            if (reply != null && !"GET".equals(method)) DlpServer.save();
        }
        if (reply == null) DlpServer.reply(ex, 404, "{}");
        else DlpServer.reply(ex, 200, reply);
    }

    private String answer(String method, String path, Map<String, String> q, String body) {
        JsonObject wf = DlpServer.data().getAsJsonObject("workflow");
        String[] p = path.split("/");
        if (path.equals("rest/runtime/tasks")) return runtimeTasks(wf, q);
        if (path.startsWith("rest/runtime/tasks/") && p.length == 5) {
            JsonObject proc = byField(wf.getAsJsonArray("processes"), "taskId", p[3]);
            if (proc == null) return null;
            if (p[4].equals("variables") && "PUT".equals(method)) {
                for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject v = e.getAsJsonObject();
                    proc.getAsJsonObject("variables").addProperty(v.get("name").getAsString(), str(v, "value"));
                }
                return body;
            }
            if (p[4].equals("variables")) {
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonElement> e : proc.getAsJsonObject("variables").entrySet()) {
                    out.add(variable(e.getKey(), e.getValue().getAsString()));
                }
                return out.toString();
            }
            if (p[4].equals("submit")) return submit(wf, proc, JsonParser.parseString(body).getAsJsonObject());
            return null;
        }
        if (path.equals("rest/history/historic-variable-instances")) {
            JsonObject proc = byField(wf.getAsJsonArray("processes"), "id", q.get("processInstanceId"));
            JsonArray data = new JsonArray();
            if (proc != null) {
                for (Map.Entry<String, JsonElement> e : proc.getAsJsonObject("variables").entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", proc.get("id").getAsString() + "-" + e.getKey());
                    item.addProperty("processInstanceId", proc.get("id").getAsString());
                    item.add("variable", variable(e.getKey(), e.getValue().getAsString()));
                    data.add(item);
                }
            }
            return page(data, data.size());
        }
        if (path.startsWith("rest/history/historic-process-instances/") && path.endsWith("/comments")) {
            JsonObject proc = byField(wf.getAsJsonArray("processes"), "id", p[3]);
            return proc == null ? null : comments(proc).toString();
        }
        if (path.equals("rest/query/historic-process-instances")) return history(wf, JsonParser.parseString(body).getAsJsonObject());
        if (path.startsWith("rest/ext/flow/auditable/")) {
            JsonArray out = new JsonArray();
            String category = q.getOrDefault("categoryId", "");
            for (JsonElement e : wf.getAsJsonArray("flows")) {
                if (e.getAsJsonObject().get("key").getAsString().contains(category)) out.add(e);
            }
            return out.toString();
        }
        if (path.equals("rest/identity/departments")) return page(wf.getAsJsonArray("departments"), wf.getAsJsonArray("departments").size());
        if (path.equals("rest/identity/users")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : wf.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!q.containsKey("memberOfDepartment") || u.get("department").getAsString().equals(q.get("memberOfDepartment"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", u.get("id").getAsString());
                    o.addProperty("firstName", u.get("firstName").getAsString());
                    o.addProperty("lastName", u.get("lastName").getAsString());
                    out.add(o);
                }
            }
            return page(out, out.size());
        }
        if (path.startsWith("ws/identity/information/user/")) {
            JsonObject u = user(wf, p[4]);
            if (u == null) return null;
            JsonObject reply = new JsonObject();
            reply.add("data", u);
            return reply.toString();
        }
        if (path.startsWith("rest/ext/fileServer/")) { // every file engine's files are on the FTP stand-in
            JsonObject addr = new JsonObject();
            addr.addProperty("ip", "127.0.0.1");
            try {
                addr.addProperty("port", String.valueOf(FtpStandIn.port()));
            } catch (IOException e) {
                return null;
            }
            addr.addProperty("type", "ftp");
            JsonArray others = new JsonArray();
            others.add(addr);
            JsonObject server = new JsonObject();
            server.addProperty("id", p[3]);
            server.addProperty("name", p[3]);
            server.add("connectUser", DlpServer.data().getAsJsonObject("ftp").get("user"));
            server.add("connectPwd", DlpServer.data().getAsJsonObject("ftp").get("password"));
            server.add("recommendedAddr", addr);
            server.add("otherAddrs", others);
            return server.toString();
        }
        if (path.equals("rest/management/properties")) return wf.get("properties").toString();
        if (path.equals("noauth/mobile/updateUserLanguageType")) { // the login's token names the account
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject u = DlpServer.user(str(req, "userName"));
            if (u == null || !str(u, "token").equals(q.getOrDefault("token", ""))) return result(false, "not logged in");
            u.addProperty("language", str(req, "languageType"));
            return result(true, "success");
        }
        if (path.equals("rest/ext/updateToRead")
                || path.equals("rest/ext/countUnread")) {
            String userId = str(JsonParser.parseString(body).getAsJsonObject(), "userId");
            int unread = 0;
            for (JsonElement e : wf.getAsJsonArray("trustees")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("trusteeId").getAsString().equals(userId) && !t.get("read").getAsBoolean()) {
                    unread++;
                    if (path.endsWith("updateToRead")) t.addProperty("read", true);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", path.endsWith("countUnread") ? unread : 0);
            return reply.toString();
        }
        if (path.equals("rest/ext/auditor")) {
            JsonObject u = user(wf, str(JsonParser.parseString(body).getAsJsonObject(), "userId"));
            return String.valueOf(u != null && u.has("auditor") && u.get("auditor").getAsBoolean());
        }
        if (path.equals("rest/ext/findTrusteesByUser") || path.equals("rest/ext/findUserTrustees")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            return trustees(wf, str(req, "userId"), path.endsWith("findTrusteesByUser") ? "trusteeId" : "principalId",
                    str(req, "Msgeffect")).toString();
        }
        if (path.equals("rest/ext/trusteeSet")) return trusteeSet(wf, JsonParser.parseString(body).getAsJsonObject());
        if (path.equals("rest/ext/updateTrustee")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject t = byField(wf.getAsJsonArray("trustees"), "id", str(req, "id"));
            if (t == null) return result(false, "no such trustee");
            if (time(str(req, "endTime")).isBefore(time(str(req, "beginTime")))) return result(false, "end before begin");
            t.addProperty("beginTime", str(req, "beginTime"));
            t.addProperty("endTime", str(req, "endTime"));
            return result(true, "success");
        }
        if (path.equals("rest/ext/deleteTrustee")) {
            JsonArray list = wf.getAsJsonArray("trustees");
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject t = byField(list, "id", str(e.getAsJsonObject(), "id"));
                if (t != null) list.remove(t);
            }
            return result(true, "success");
        }
        return null;
    }

    /** Basic credentials of a DLP account: user id (login name) and its password's MD5, as PlatformApp's client sends them. */
    private static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        synchronized (DlpServer.class) {
            return pair.length == 2 && DlpHandler.account(DlpServer.user(pair[0]), pair[1]) == 1;
        }
    }

    /** candidateOrAssigned: the assignee, or a trustee of the assignee for that flow within its period. */
    private String runtimeTasks(JsonObject wf, Map<String, String> q) {
        String user = q.getOrDefault("candidateOrAssigned", "");
        String like = q.getOrDefault("processDefinitionKeyLike", "%%").replace("%", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : wf.getAsJsonArray("processes")) {
            JsonObject proc = e.getAsJsonObject();
            if (str(proc, "taskId").isEmpty() || !proc.get("processDefinitionId").getAsString().contains(like)) continue;
            if (proc.get("assignee").getAsString().equals(user) || entrusted(wf, proc, user)) found.add(proc);
        }
        found.sort((a, b) -> startTime(b).compareTo(startTime(a)));
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int size = Integer.parseInt(q.getOrDefault("size", "100"));
        JsonArray data = new JsonArray();
        for (int i = start; i < found.size() && i < start + size; i++) {
            JsonObject proc = found.get(i);
            JsonObject t = new JsonObject();
            t.addProperty("id", proc.get("taskId").getAsString());
            t.addProperty("name", flowName(wf, proc));
            t.addProperty("assignee", proc.get("assignee").getAsString());
            t.addProperty("createTime", startTime(proc));
            t.addProperty("applyTime", startTime(proc));
            t.addProperty("processInstanceId", proc.get("id").getAsString());
            t.addProperty("processDefinitionId", proc.get("processDefinitionId").getAsString());
            t.addProperty("starter", proc.get("startUserId").getAsString());
            t.addProperty("starterName", proc.get("startUserName").getAsString());
            data.add(t);
        }
        return page(data, found.size());
    }

    private boolean entrusted(JsonObject wf, JsonObject proc, String user) {
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : wf.getAsJsonArray("trustees")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("trusteeId").getAsString().equals(user) && t.get("principalId").equals(proc.get("assignee"))
                    && t.get("sfProcess").equals(proc.get("processDefinitionId"))
                    && !now.isBefore(time(str(t, "beginTime"))) && !now.isAfter(time(str(t, "endTime")))) return true;
        }
        return false;
    }

    private String submit(JsonObject wf, JsonObject proc, JsonObject req) {
        String user = str(req, "assignee");
        for (JsonElement e : req.getAsJsonArray("variables")) {
            JsonObject v = e.getAsJsonObject();
            proc.getAsJsonObject("variables").addProperty(v.get("name").getAsString(), str(v, "value"));
        }
        String now = LocalDateTime.now().format(ISO);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(nextId(wf)));
        comment.addProperty("message", str(req, "message"));
        comment.addProperty("author", user);
        JsonObject u = user(wf, user);
        comment.addProperty("authorName", u != null ? u.get("firstName").getAsString() : user);
        comment.addProperty("time", now);
        comment.addProperty("processInstanceId", proc.get("id").getAsString());
        comments(proc).add(comment);
        proc.remove("taskId");
        proc.addProperty("endTime", now);
        proc.addProperty("decidedBy", user);
        return "{}";
    }

    /** Ended processes the user took part in; approverQuery myself / exceptMe / all picks who decided. */
    private String history(JsonObject wf, JsonObject req) {
        String user = str(req, "involvedUser");
        String like = str(req, "processDefinitionKeyLike").replace("%", "");
        String scope = str(req, "approverQuery");
        LocalDateTime after = time(str(req, "startedAfter"));
        LocalDateTime before = time(str(req, "startedBefore"));
        String pass = null;
        if (req.has("variables")) pass = str(req.getAsJsonArray("variables").get(0).getAsJsonObject(), "value");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : wf.getAsJsonArray("processes")) {
            JsonObject proc = e.getAsJsonObject();
            if (!proc.has("endTime") || !proc.get("processDefinitionId").getAsString().contains(like)) continue;
            if (str(proc, "endTime").isEmpty()) proc.addProperty("endTime", startTime(proc));
            String decidedBy = str(proc, "decidedBy");
            boolean involved = decidedBy.equals(user) || str(proc, "assignee").equals(user) || str(proc, "startUserId").equals(user);
            boolean mine = decidedBy.equals(user);
            if (!involved || ("myself".equals(scope) && !mine) || ("exceptMe".equals(scope) && mine)) continue;
            LocalDateTime started = time(startTime(proc));
            if (started.isBefore(after) || started.isAfter(before)) continue;
            if (pass != null && !pass.equals(str(proc.getAsJsonObject("variables"), "auditPass"))) continue;
            found.add(proc);
        }
        found.sort((a, b) -> startTime(b).compareTo(startTime(a)));
        int start = Integer.parseInt(str(req, "start").isEmpty() ? "0" : str(req, "start"));
        int size = Integer.parseInt(str(req, "size").isEmpty() ? "30" : str(req, "size"));
        JsonArray data = new JsonArray();
        for (int i = start; i < found.size() && i < start + size; i++) {
            JsonObject proc = found.get(i);
            String decidedBy = str(proc, "decidedBy");
            JsonObject h = new JsonObject();
            h.addProperty("id", proc.get("id").getAsString());
            h.addProperty("processDefinitionId", proc.get("processDefinitionId").getAsString());
            h.addProperty("startTime", startTime(proc));
            h.addProperty("endTime", proc.get("endTime").getAsString());
            h.addProperty("startUserId", proc.get("startUserId").getAsString());
            h.addProperty("startUserName", proc.get("startUserName").getAsString());
            h.addProperty("isMyApproval", String.valueOf(decidedBy.equals(user)));
            h.addProperty("trusteed", !decidedBy.equals(str(proc, "assignee")));
            JsonObject auditor = new JsonObject();
            JsonObject assignee = user(wf, str(proc, "assignee"));
            JsonObject decider = user(wf, decidedBy);
            auditor.addProperty("id", str(proc, "assignee"));
            auditor.addProperty("firstName", assignee != null ? assignee.get("firstName").getAsString() : "");
            auditor.addProperty("agencyApprovalId", decidedBy);
            auditor.addProperty("agencyApproval", decider != null ? decider.get("firstName").getAsString() : "");
            JsonArray auditors = new JsonArray();
            auditors.add(auditor);
            h.add("auditors", auditors);
            data.add(h);
        }
        return page(data, found.size());
    }

    /** Msgeffect "true": still in force; "false": over; anything else: all. */
    private JsonArray trustees(JsonObject wf, String userId, String field, String effect) {
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : wf.getAsJsonArray("trustees")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get(field).getAsString().equals(userId)) continue;
            boolean over = now.isAfter(time(str(t, "endTime")));
            if (("true".equals(effect) && over) || ("false".equals(effect) && !over)) continue;
            JsonObject o = t.deepCopy();
            o.remove("read");
            o.addProperty("trusteeName", name(wf, str(t, "trusteeId")));
            o.addProperty("principalName", name(wf, str(t, "principalId")));
            JsonObject flow = byField(wf.getAsJsonArray("flows"), "id", str(t, "sfProcess"));
            o.addProperty("sfProcessName", flow != null ? flow.get("name").getAsString() : "");
            out.add(o);
        }
        return out;
    }

    /** One record per chosen user (numeric ids in "lastName") and flow id (in "processIdArr"). */
    private String trusteeSet(JsonObject wf, JsonObject req) {
        if (time(str(req, "endTime")).isBefore(time(str(req, "beginTime")))) return result(false, "end before begin");
        for (String userId : str(req, "lastName").split(",")) {
            JsonObject trustee = byField(wf.getAsJsonArray("users"), "id", userId.trim());
            if (trustee == null) return result(false, "no such user " + userId);
            for (String flow : str(req, "processIdArr").split(",")) {
                JsonObject t = new JsonObject();
                t.addProperty("id", String.valueOf(nextId(wf)));
                t.addProperty("principalId", str(req, "id"));
                t.addProperty("trusteeId", trustee.get("name").getAsString());
                t.addProperty("sfProcess", flow.trim());
                t.addProperty("beginTime", str(req, "beginTime"));
                t.addProperty("endTime", str(req, "endTime"));
                t.addProperty("read", false);
                wf.getAsJsonArray("trustees").add(t);
            }
        }
        return result(true, "success");
    }

    private static JsonArray comments(JsonObject proc) {
        if (!proc.has("comments")) proc.add("comments", new JsonArray());
        return proc.getAsJsonArray("comments");
    }

    /** Seeded processes may give "ageHours" instead of a start time: started that long before now. */
    private static String startTime(JsonObject proc) {
        if (!proc.has("startTime")) {
            proc.addProperty("startTime", LocalDateTime.now().minusHours(proc.get("ageHours").getAsLong()).format(ISO));
        }
        return proc.get("startTime").getAsString();
    }

    private static String flowName(JsonObject wf, JsonObject proc) {
        JsonObject flow = byField(wf.getAsJsonArray("flows"), "id", proc.get("processDefinitionId").getAsString());
        return flow != null ? flow.get("name").getAsString() : "";
    }

    private static JsonObject user(JsonObject wf, String name) {
        return byField(wf.getAsJsonArray("users"), "name", name);
    }

    private static String name(JsonObject wf, String login) {
        JsonObject u = user(wf, login);
        return u != null ? u.get("firstName").getAsString() : login;
    }

    private static int nextId(JsonObject wf) {
        int id = wf.get("nextId").getAsInt();
        wf.addProperty("nextId", id + 1);
        return id;
    }

    private static JsonObject variable(String name, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("type", "string");
        v.addProperty("value", value);
        v.addProperty("scope", "global");
        return v;
    }

    private static String page(JsonArray data, int total) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", total);
        return reply.toString();
    }

    private static String result(boolean ok, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", ok);
        reply.addProperty("msg", msg);
        return reply.toString();
    }

    private static JsonObject byField(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** "yyyy-MM-ddTHH:mm:ss" or "yyyy-MM-dd HH:mm[:ss]", zero padding optional; empty = no bound. */
    private static LocalDateTime time(String s) {
        if (s.isEmpty()) return LocalDateTime.MIN;
        return s.contains("T") ? LocalDateTime.parse(s, LENIENT) : LocalDateTime.parse(s, PLAIN);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
