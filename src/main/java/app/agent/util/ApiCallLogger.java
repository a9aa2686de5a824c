/*
 * Connection-result listener that only logs: it writes its fixed prefix and the result code, so
 * "connect:" and 0 give "connect:0".
 */
package app.agent.util;

import com.huawei.hms.api.HuaweiApiClient;

public class ApiCallLogger implements ConnectResultListener {
    private String msg;

    public ApiCallLogger(String msg) {
        this.msg = msg;
    }

    @Override
    public void onConnectResult(int rst, HuaweiApiClient client) {
        HMSLog.debug(msg + rst);
    }
}
