/*
 * Base for connect callbacks: connect() logs, then registers this object as the
 * ConnectResultListener with ApiClientMgr.INST; subclasses implement onConnectResult.
 */
package app.agent.util;

import com.huawei.android.hms.agent.common.ApiClientMgr;

public abstract class ConnectBaseCallback implements ConnectResultListener {
    protected void connect() {
        HMSLog.debug("connect");
        ApiClientMgr.INST.connect(this, true);
    }
}
