/*
 * Each call builds a request, sends it through the private post helper, and maps the reply's
 * status or any exception to an int code, so neither public method throws. loginAppGate reads its
 * credentials from AppSession, which must be filled first. getAppAgentList splits the returned
 * records into app and VPN agents and writes both lists to shared preferences and to AppSession.
 */
package app.gate;

import android.content.Context;
import android.util.Base64;

import com.jalbero.mobileplatform.PlatformApp;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.protocol2.LoginPacket;
import app.protocol2.RecordList;
import app.protocol2.ServerRecord;

/**
 * Client of one app gate (host:port from config "AppGateServerList"). Like CloudServerClient, each
 * call POSTs its binary body to http://host:port/appgate/&lt;op&gt; and gets a JSON reply with an int
 * "status": LoginAppGate (op 0x05, body LoginPacket; status 0 = logged in) and GetAppAgentList
 * (op 0x06; "records" = Base64 of a RecordList). Transport errors give -1, a timeout -2.
 */
public class AppGateClient {
    private final String host;
    private final int port;

    public AppGateClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public int loginAppGate() {
        LoginPacket packet = new LoginPacket();
        packet.setUserId(AppSession.userId);
        // A null user name is sent as an empty string. The device id field carries
        // AppSession.fsSalt and the password field AppSession.password, exactly as stored.
        packet.setUsername(AppSession.userName == null ? "" : AppSession.userName);
        packet.setDeviceId(AppSession.fsSalt);
        packet.setPasswordMd5(AppSession.password);
        try {
            // The reply's status is returned unchanged, so any server code other than 0 reaches
            // the caller as is.
            return post("LoginAppGate", packet.toBytes()).getInt("status");
        } catch (SocketTimeoutException e) {
            return -2;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Fetches the agents; kind 1 records are the VPN ones. Stores both lists in config and AppSession. */
    public int getAppAgentList() {
        try {
            // The body is empty; only the op name in the URL selects the call.
            JSONObject reply = post("GetAppAgentList", new byte[0]);
            int status = reply.getInt("status");
            // A nonzero status returns before anything is stored, so the saved lists and
            // AppSession keep their previous values.
            if (status != 0) {
                return status;
            }
            RecordList list = new RecordList(Base64.decode(reply.getString("records"), Base64.DEFAULT));
            StringBuilder apps = new StringBuilder();
            StringBuilder vpns = new StringBuilder();
            List<AppGateAgent> appAgents = new ArrayList<>();
            List<AppGateAgent> vpnAgents = new ArrayList<>();
            for (ServerRecord r : list.getRecords()) {
                boolean vpn = r.getKind() == 1;
                StringBuilder sb = vpn ? vpns : apps;
                List<AppGateAgent> agents = vpn ? vpnAgents : appAgents;
                AppGateAgent agent = new AppGateAgent();
                agent.host = r.getAddress();
                agent.port = r.getPort();
                // Local ports are counted per list: the first app agent and the first VPN agent
                // both get 30000, and the next of each gets 30001.
                agent.index = 30000 + agents.size();
                agents.add(agent);
                sb.append(sb.length() > 0 ? "#" : "").append(agent.host).append(':').append(agent.port);
            }
            // commit writes synchronously, so both keys are on disk before the method returns, and
            // they are replaced together.
            PlatformApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putString("AppGateAgentList", apps.toString())
                    .putString("AppGateAgentListVPN", vpns.toString()).commit();
            // AppSession gets freshly built lists rather than having its old ones cleared and
            // refilled.
            AppSession.appGateAgentList = appAgents;
            AppSession.appGateAgentListVpn = vpnAgents;
            return 0;
        } catch (SocketTimeoutException e) {
            return -2;
        } catch (Exception e) {
            return -1;
        }
    }

    private JSONObject post(String op, byte[] body) throws Exception {
        // A null reply from CloudServerClient.send becomes an IOException, so callers map it to
        // -1. A reply that is not JSON also throws and gives -1.
        String reply = CloudServerClient.send("http://" + host + ":" + port + "/appgate/" + op, "POST", "application/octet-stream", body);
        if (reply == null) {
            throw new java.io.IOException("HTTP error for /appgate/" + op);
        }
        return new JSONObject(reply);
    }
}
