package app.agent.util;

import com.huawei.android.hms.agent.common.a_2;

public abstract class ConnectBaseCallback implements ConnectResultListener {
    protected void connect() {
        // The log line comes before the hand-off, so each attempt is logged even if the call
        // throws.
        HMSLog.debug("connect");
        a_2.l.l(this, true);
    }
}
