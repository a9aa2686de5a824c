// Stand-in for the DLP server the app talks to: a small HTTP server on 127.0.0.1 (JDK HttpServer + Gson).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Start: {@code DlpServer <port> [dataFile]} (default stubs/server/data/dlp.json, run on its copy dlp.run.json; README
 * has the mvn line), or
 * {@link #start(int, File)} / {@link #stop()} from a test.
 *
 * How to add handlers: write a class implementing HttpHandler in this folder (your own file) and add
 * one line {"/your/prefix/", new YourHandler()} to HANDLERS below. A request goes to the handler
 * whose prefix is the longest match of its path. Inside a handler use {@link #body}, {@link #reply},
 * {@link #data()} (the JSON store: "users", "devices", add your own top-level keys in dlp.json),
 * {@link #user(String)} and {@link #save()}.
 */
public class DlpServer {
    static final Object[][] HANDLERS = {
            {"/dlp/", new DlpHandler()},
            {"/dlp/approval/", new ApprovalHandler()},
            {"/trwfe/", new WorkflowHandler()},
            {"/appgate/", new AppGateHandler()},
            {OutfileHandler.BASE, new OutfileHandler()},
    };

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static HttpServer server;
    private static File dataFile;
    private static JsonObject data;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data/dlp.json");
        // changes go to a working copy (data/dlp.run.json, untracked), made from the data file on the first start
        File run = new File(file.getParent(), file.getName().replace(".json", ".run.json"));
        if (!run.exists()) Files.copy(file.toPath(), run.toPath());
        start(port, run);
        System.out.println("DLP stand-in server on http://127.0.0.1:" + port + " data " + file.getAbsolutePath());
    }

    public static synchronized void start(int port, File file) throws IOException {
        dataFile = file;
        data = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Object[] h : HANDLERS) {
            server.createContext((String) h[0], (HttpHandler) h[1]);
        }
        server.start();
    }

    /** Stops outside the lock: a request still being handled may need it to finish. */
    public static void stop() {
        HttpServer running;
        synchronized (DlpServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** A port free on 127.0.0.1 right now. */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static synchronized JsonObject data() {
        return data;
    }

    /** Writes the store back to its data file. */
    public static synchronized void save() throws IOException {
        Files.write(dataFile.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    /** The user object with that name (case-insensitive), or null. */
    public static synchronized JsonObject user(String name) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) return e.getAsJsonObject();
        }
        return null;
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static JsonArray array(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }
}
