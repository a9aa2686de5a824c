// Stand-in for the app gate server (POST /appgate/<op>: LoginAppGate, GetAppAgentList; JSON reply).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The app gate (app.gate.AppGateClient): POST /appgate/LoginAppGate with a 108-byte LoginPacket
 * (user name UTF-16LE at 4, token at 76 = the password as the app sends it at login) answers status 0
 * for a known, enabled user whose password it is, else 5; POST /appgate/GetAppAgentList, from a
 * client whose last gate login succeeded, answers status 0 and "records" = Base64 of a RecordList
 * built from the store's "appGateAgents" [{"kind":0|1,"address":"a.b.c.d","port":n}] (kind 1 = VPN
 * agent), else 5.
 */
public class AppGateHandler implements HttpHandler {
    /** Client address -> the user of its last successful gate login (the agent list carries no user). */
    private final Map<InetAddress, String> loggedIn = new HashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/appgate/".length());
        byte[] body = DlpServer.body(ex);
        JsonObject reply = new JsonObject();
        synchronized (DlpServer.class) {
            if (op.equals("LoginAppGate") && body.length >= 108) {
                String name = new String(body, 4, 32, StandardCharsets.UTF_16LE).replace("\u0000", "");
                String token = DlpHandler.Req.text(body, 76, 32, StandardCharsets.UTF_8);
                boolean in = DlpHandler.account(DlpServer.user(name), token) == 1;
                if (in) loggedIn.put(ex.getRemoteAddress().getAddress(), name);
                else loggedIn.remove(ex.getRemoteAddress().getAddress());
                reply.addProperty("status", in ? 0 : 5);
            } else if (op.equals("GetAppAgentList")) {
                boolean in = DlpServer.user(loggedIn.get(ex.getRemoteAddress().getAddress())) != null;
                reply.addProperty("status", in ? 0 : 5);
                if (in) reply.addProperty("records", Base64.getEncoder().encodeToString(records()));
            } else {
                DlpServer.reply(ex, 404, "");
                return;
            }
        }
        DlpServer.reply(ex, 200, reply.toString());
    }

    /** 6-byte prefix, RecordHeader (count, offset 16, size 506, reserved; u32 LE), then the 506-byte records. */
    private static byte[] records() throws IOException {
        JsonArray agents = DlpServer.array("appGateAgents");
        ByteBuffer b = ByteBuffer.allocate(22 + 506 * agents.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.position(6);
        b.putInt(agents.size()).putInt(16).putInt(506).putInt(0);
        int i = 0;
        for (JsonElement e : agents) {
            JsonObject a = e.getAsJsonObject();
            int start = 22 + 506 * i++;
            b.putShort(start, (short) a.get("kind").getAsInt());
            b.putShort(start + 4, (short) 0);
            byte[] ip = InetAddress.getByName(a.get("address").getAsString()).getAddress();
            for (int k = 0; k < 4; k++) b.put(start + 6 + k, ip[k]);
            b.putShort(start + 402, (short) a.get("port").getAsInt());
        }
        return b.array();
    }
}
