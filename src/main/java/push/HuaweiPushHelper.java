/*
 * Single entry point that asks the shared HMS client manager to connect, passing an ApiCallLogger
 * with a fixed prefix as the callback.
 */
package push;

import android.content.Context;

import com.huawei.android.hms.agent.common.ApiClientMgr;

import app.agent.util.ApiCallLogger;

/** Registers the device for Huawei push: connects the HMS client; the token then reaches HuaweiPushRevicer. */
public class HuaweiPushHelper {
    public static void register(Context context) {
        ApiClientMgr.INST.connect(new ApiCallLogger("---HMS connect: "), true);
    }
}
