/*
 * Wraps the Bugly crash reporter behind a static flag: init configures channel, package name and
 * version and starts reporting, and setUserId and reportErrorLog do nothing until init has
 * succeeded. Each of the three methods catches any exception from the SDK and prints it instead of
 * passing it on.
 */
package com.cyrilix.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly日志上传
 */
public final class BuglyReporter {
    /**
     * Set only after initCrashReport returns without throwing, so a failed init leaves both later
     * calls as no-ops.
     */
    private static boolean initialized = false;

    public static void init(Context context, Context applicationContext, String channel, String packageName, String versionName) {
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(applicationContext);
            strategy.setAppChannel(channel);
            strategy.setAppPackageName(packageName);
            strategy.setAppVersion(versionName);
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserId(String userId) {
        if (!initialized) {
            return;
        }
        try {
            CrashReport.setUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportErrorLog(String logMessage) {
        if (!initialized) {
            return;
        }
        try {
            // The text is wrapped in a new Throwable, so it is sent as a caught exception carrying
            // the stack of this call site.
            CrashReport.postCatchedException(new Throwable(logMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
