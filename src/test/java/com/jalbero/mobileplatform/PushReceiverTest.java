/*
 * Drives the two push receivers directly with hand-built SDK callbacks and checks what they leave
 * behind: the push token stored through PrefsStore, and a log line carrying the message text. The
 * Huawei test then logs the fixture user in, switches notifications on from the options screen and
 * waits until the server's record for that user holds the token. Each test gets its own test
 * server from startServer, which stopServer stops again.
 */
package com.jalbero.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.broadcast.HuaweiPushRevicer;
import com.jalbero.mobileplatform.broadcast.XiaomiPushReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.util.PrefsStore;
import stubserver.DlpServer;

/** The push receivers as their SDKs call them; the token reaches the server from the options screen. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    int port;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start();
    }

    @After
    public void stopServer() {
        DlpServer.stop();
    }

    /**
     * Scans the log entries Robolectric captured for the tag and matches by substring, so the
     * logged line may carry more text around the message.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void huaweiTokenIsStoredAndSentWhenPushIsTurnedOn() throws Exception {
        StandInServer.mainScreen(port);
        new HuaweiPushRevicer().onToken(app, "hw-token-1", new Bundle());
        assertEquals("hw-token-1", PrefsStore.getPushToken(app));
        new HuaweiPushRevicer().onPushMsg(app, "approval 42".getBytes(), new Bundle());
        assertTrue(logged("---HuaweiPushR", "approval 42"));
        // Notifications are first set off for the user, so the click below turns them on, which is
        // the path that sends the stored token.
        PrefsStore.putNotifi(app, "alice", false);
        SettingOptionsActivity options = Robolectric.buildActivity(SettingOptionsActivity.class).setup().get();
        options.findViewById(R.id.notifi_check).performClick();
        // The upload does not finish before the click returns, so the main looper is pumped until
        // the server record gains the field, for about 30 seconds at most.
        StandInServer.until(() -> DlpServer.user("alice").has("deviceToken"));
        assertEquals("hw-token-1", DlpServer.user("alice").get("deviceToken").getAsString());
    }

    @Test
    public void xiaomiKeepsOnlyASuccessfulRegistration() {
        XiaomiPushReceiver receiver = new XiaomiPushReceiver();
        // The first result has code 0 and token mi-1. The second has a non-zero code and a reason,
        // and the assertion shows that it leaves mi-1 in place.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Collections.singletonList("mi-1"), 0L, null));
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Collections.singletonList("mi-2"), 70000001L, "failed"));
        assertEquals("mi-1", PrefsStore.getPushToken(app));
        receiver.onReceivePassThroughMessage(app, new MiPushMessage("approval 42"));
        assertTrue(logged("---小米推送广播", "approval 42"));
    }
}
