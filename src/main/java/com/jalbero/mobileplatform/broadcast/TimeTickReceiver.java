/*
 * Checks the time against a public timestamp service once per minute. Registered with the filter
 * from getIntentFilter, onReceive answers each ACTION_TIME_TICK with an HTTP GET. It then hands
 * the returned timestamp, or null when the request fails, to AppUtils.checkOfflineTime.
 */
package com.jalbero.mobileplatform.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import http.HttpClient;

import app.download.StringResponseCallback;

import http.HttpError;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DebugLog;

/**
 * 每分钟时间广播接收者
 */
public class TimeTickReceiver extends BroadcastReceiver {
    /**
     * Held through a SoftReference, so get() returns null once the reference is cleared, and that
     * null is what checkOfflineTime then receives.
     */
    private SoftReference<Context> contextRef;

    /**
     * @param context 上下文
     */
    public TimeTickReceiver(Context context) {
        contextRef = new SoftReference<>(context);
    }

    /**
     * 获取该广播接收者的过滤器
     *
     * @return IntentFilter
     */
    public IntentFilter getIntentFilter() {
        // The system delivers ACTION_TIME_TICK only to receivers registered in code, so this
        // filter must be passed to registerReceiver rather than declared in the manifest.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        return intentFilter;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_TIME_TICK)) {//每分钟广播一次
            //访问北京时间服务器
            String taobao = "https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp";
            HttpClient.get().url(taobao)
                    .build()
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onError(HttpError httpError, Exception e, int i) {
                            AppUtils.checkOfflineTime(contextRef.get(), null);
                        }

                        @Override
                        public void onSuccess(String string, int i) {
                            DebugLog.logErrorTag("---beijing-time", "response: " + string);

                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                String data = jsonObject.getString("data");
                                JSONObject dataObj = new JSONObject(data);
                                // A response whose data object has no "t" leaves timestamp null,
                                // the same value the error path passes. Malformed JSON is caught
                                // below, and in that case checkOfflineTime is not called at all.
                                String timestamp = null;
                                if (dataObj.has("t")) {
                                    timestamp = dataObj.getString("t");
                                }
                                AppUtils.checkOfflineTime(contextRef.get(), timestamp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        this.onTickFinished();
    }

    private void onTickFinished() {
    }

}
