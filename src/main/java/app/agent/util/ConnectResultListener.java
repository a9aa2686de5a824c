/*
 * Callback that takes an integer result code and the HuaweiApiClient for a connection attempt.
 */
package app.agent.util;

import com.huawei.hms.api.HuaweiApiClient;

public interface ConnectResultListener {
    public void onConnectResult(int rst, HuaweiApiClient client);
}
