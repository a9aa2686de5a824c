// Stand-in for the Huawei HMS SDK's HuaweiApiClient (vendor SDK, not served): a client that is never connected.
package com.huawei.hms.api;

public class HuaweiApiClient {
    public boolean isConnected() {
        return false;
    }
}
