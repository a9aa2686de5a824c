/*
 * Receives callbacks from the Huawei push SDK. Both onToken overloads store the token through
 * PrefsStore.putPushToken, while the message, event and state callbacks only log and hand on to
 * the superclass.
 */
package com.jalbero.mobileplatform.broadcast;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import app.util.DebugLog;
import app.util.PrefsStore;

/**
 * HuaweiPushRevicer
 * 接收华为推送消息、推送状态和token的广播接收者
 */
public class HuaweiPushRevicer extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        DebugLog.logErrorTag("---HuaweiPushR", "token huawei" + token);
        // The three-argument overload below stores the token the same way, so it is saved
        // whichever overload the SDK invokes.
        PrefsStore.putPushToken(context, token);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        DebugLog.logErrorTag("---HuaweiPushR", "token huawei" + token);
        PrefsStore.putPushToken(context, token);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String s) {
        // new String(msg) decodes the payload with the platform default charset.
        DebugLog.logErrorTag("---HuaweiPushR", new String(msg) + " arg2 " + s);
        super.onPushMsg(context, msg, s);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        DebugLog.logErrorTag("---HuaweiPushR", new String(msg) + " Bundle " + bundle);
        // The superclass's return value is passed back unchanged.
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        DebugLog.logErrorTag("---HuaweiPushR", "onEvent" + event + " Bundle " + extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        DebugLog.logErrorTag("---HuaweiPushR", pushState + "");
        super.onPushState(context, pushState);
    }
}
