// Stand-in for the Bugly crash-reporting SDK: nothing is reported. The served com.tencent.bugly:crashreport 4.1.9.3 reports to the vendor's hosts at start (README).
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
