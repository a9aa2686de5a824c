/*
 * Receives callbacks from the Xiaomi push SDK, and most of them only log. The one that acts is
 * onReceiveRegisterResult, which stores the token from a successful register command through
 * PrefsStore.putPushToken.
 */
package com.jalbero.mobileplatform.broadcast;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import app.util.DebugLog;
import app.util.PrefsStore;

/**
 * XiaomiPushReceiver
 * 接收小米推送消息、通知点击事件和注册结果的广播接收者
 */

public class XiaomiPushReceiver extends PushMessageReceiver {

    /**
     * Joins the names with a leading space and a space after each one, so {"a", "b"} gives " a b "
     * and an empty array gives " ".
     */
    public String arrayToString(String[] permissions) {
        String permissionString = " ";
        for (String permission : permissions) {
            permissionString += permission + " ";
        }
        return permissionString;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.e("---小米推送广播", "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.e("---小米推送广播", "onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.e("---小米推送广播", "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.e("---小米推送广播", "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log = "";
        // A result code of 0 means the register command succeeded. For any other command the SDK's
        // reason text goes into log, while for register log stays empty.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                System.out.println("---小米推送注册成功");
            } else {
                System.out.println("---小米推送注册失败");
            }
        } else {
            log = message.getReason();
        }
        Log.e("---小米推送广播", "onCommandResult log :" + log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.e("---小米推送广播", "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // On success the token is read from the first command argument.
                String token = message.getCommandArguments().get(0);
                DebugLog.logError("---小米推送token：" + token);
                PrefsStore.putPushToken(context, token);
            } else {
                System.out.println("onReceiveRegisterResult失败");
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // The required permissions are logged after the superclass handler has run.
        Log.e("---小米推送广播", "onRequirePermissions is called. need permission" + arrayToString(permissions));
    }
}
