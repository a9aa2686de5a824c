// Stand-in for the DLP server's FTP file server: passive-mode RETR of the files of the applications
// ("/files/<applyGuid>/<fileName>", content = the application's "content" text) and of the workflow
// processes ("<SavePath>/<FileName>" of their variables, content = the process's "content"), on 127.0.0.1,
// to the data file's "ftp" account (530 otherwise).
package stubserver;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class FtpStandIn {
    private static ServerSocket control;

    /** Starts the server once; returns its port. */
    static synchronized int port() throws IOException {
        if (control == null) {
            control = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = control.accept();
                        new Thread(() -> session(s)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
        return control.getLocalPort();
    }

    /** The bytes served for /files/guid/name (an application) or SavePath/FileName (a workflow process), or null. */
    static byte[] file(String path) {
        int cut = path.lastIndexOf('/');
        String dir = path.substring(0, Math.max(cut, 0)), name = path.substring(cut + 1);
        synchronized (DlpServer.class) {
            for (com.google.gson.JsonElement e : DlpServer.array("approvals")) {
                JsonObject a = e.getAsJsonObject();
                if (("/files/" + ApprovalHandler.s(a, "applyGuid")).equals(dir) && ApprovalHandler.s(a, "fileName").equals(name)) {
                    return ApprovalHandler.s(a, "content").getBytes(StandardCharsets.UTF_8);
                }
            }
            for (com.google.gson.JsonElement e : DlpServer.data().getAsJsonObject("workflow").getAsJsonArray("processes")) {
                JsonObject v = e.getAsJsonObject().getAsJsonObject("variables");
                if (v.has("SavePath") && ApprovalHandler.s(v, "SavePath").equals(dir) && ApprovalHandler.s(v, "FileName").equals(name)) {
                    return ApprovalHandler.s(e.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void session(Socket s) {
        String dir = "/", user = null;
        boolean loggedIn = false;
        ServerSocket data = null;
        try (Socket c = s; BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new java.io.OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8)) {
            say(out, "220 stand-in");
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.split(" ")[0].toUpperCase(), arg = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
                String path = arg.startsWith("/") ? arg : dir + (dir.endsWith("/") ? "" : "/") + arg;
                if (!loggedIn && !cmd.equals("USER") && !cmd.equals("PASS") && !cmd.equals("QUIT")) {
                    say(out, "530 not logged in");
                    continue;
                }
                switch (cmd) {
                    case "USER": user = arg; say(out, "331 password"); break;
                    case "PASS":
                        loggedIn = account(user, arg);
                        say(out, loggedIn ? "230 logged in" : "530 login incorrect");
                        break;
                    // CWD accepts any path, whether or not anything is stored under it, and
                    // answers 250; an FTP server following RFC 959 answers 550 for a directory it
                    // cannot enter, and ".." is not resolved here.
                    case "CWD": dir = path; say(out, "250 ok"); break;
                    case "PWD": say(out, "257 \"" + dir + "\""); break;
                    case "EPSV":
                    case "PASV":
                        if (data != null) data.close();
                        data = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
                        int p = data.getLocalPort();
                        say(out, cmd.equals("EPSV") ? "229 passive (|||" + p + "|)" : "227 passive (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")");
                        break;
                    case "SIZE": {
                        byte[] f = file(path);
                        say(out, f == null ? "550 no file" : "213 " + f.length);
                        break;
                    }
                    case "RETR": {
                        byte[] f = file(path);
                        // RETR works only after PASV or EPSV has opened a data socket; without one
                        // it answers 550, where a standard FTP server would connect out to the
                        // client's PORT address instead.
                        if (f == null || data == null) {
                            say(out, "550 no file");
                            break;
                        }
                        say(out, "150 sending");
                        try (Socket d = data.accept(); OutputStream o = d.getOutputStream()) {
                            o.write(f);
                        }
                        say(out, "226 done");
                        break;
                    }
                    case "QUIT": say(out, "221 bye"); return;
                    // Any other command, PORT and TYPE included, gets 200 and has no effect, where
                    // an FTP server answers 502 to a command it does not implement.
                    default: say(out, "200 ok");
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                if (data != null) data.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The account of the data file's "ftp" (the one the server's replies hand out). */
    private static boolean account(String user, String password) {
        synchronized (DlpServer.class) {
            JsonObject ftp = DlpServer.data().getAsJsonObject("ftp");
            return ftp.get("user").getAsString().equals(user) && ftp.get("password").getAsString().equals(password);
        }
    }

    private static void say(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
