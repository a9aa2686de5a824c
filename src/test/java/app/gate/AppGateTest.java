package app.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.command.AppSession;
import stubserver.DlpServer;

/** AppSession.connectAppGate: log in to the gate (0x05) and fetch its agents (0x06) from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppGateTest {
    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("dlp", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/data/dlp.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port = DlpServer.freePort();
        DlpServer.start(port, data);
        JsonArray agents = new JsonArray();
        agents.add(agent(0, "10.0.0.5", 8080));
        agents.add(agent(1, "10.0.0.6", 1080));
        DlpServer.data().add("appGateAgents", agents);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("AppGateServerList", "127.0.0.1:" + port).commit();
        AppSession.userName = "alice";
    }

    private static JsonObject agent(int kind, String address, int port) {
        JsonObject a = new JsonObject();
        a.addProperty("kind", kind);
        a.addProperty("address", address);
        a.addProperty("port", port);
        return a;
    }

    @After
    public void tearDown() {
        DlpServer.stop();
    }

    @Test
    public void connectsAndStoresTheAgents() {
        assertEquals(0, AppSession.connectAppGate());
        assertTrue(AppSession.appGateConnected);
        AppGateAgent app = AppSession.appGateAgentList.get(0);
        assertEquals("10.0.0.5:8080:30000", app.host + ":" + app.port + ":" + app.index);
        assertEquals(1, AppSession.appGateAgentListVpn.size());
        assertEquals("10.0.0.5:8080", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0)
                .getString("AppGateAgentList", null));
    }

    @Test
    public void unknownUserIsRefused() {
        AppSession.userName = "nobody";
        assertEquals(5, AppSession.connectAppGate());
        assertFalse(AppSession.appGateConnected);
    }
}
