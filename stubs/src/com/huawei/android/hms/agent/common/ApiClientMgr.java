// Stand-in for the Huawei HMS agent's ApiClientMgr (vendor SDK, not served): no HMS service is present, so every connect reports SERVICE_MISSING.
package com.huawei.android.hms.agent.common;

import app.agent.util.ConnectResultListener;

public final class ApiClientMgr {
    public static final ApiClientMgr INST = new ApiClientMgr();
    /** HMS ConnectionResult.SERVICE_MISSING. */
    public static final int SERVICE_MISSING = 1;

    public void connect(ConnectResultListener callback, boolean reConnect) {
        callback.onConnectResult(SERVICE_MISSING, null);
    }
}
