// Stand-in for Bugly crash reporting (a reporting service that cannot be reached here): keeps the strategy, user id and exceptions it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashReport {
    private static final List<Throwable> postedExceptions = new CopyOnWriteArrayList<>();
    private static UserStrategy userStrategy;
    private static String userId;

    public static class UserStrategy {
        private String appChannel;
        private String appPackageName;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    /**
     * Only stores the strategy here, while Bugly would also start crash reporting for appId.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        userStrategy = strategy;
    }

    public static UserStrategy getUserStrategy() {
        return userStrategy;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Kept in memory only; Bugly uploads it to its service.
     */
    public static void postCatchedException(Throwable thr) {
        postedExceptions.add(thr);
    }

    public static List<Throwable> getPostedExceptions() {
        return postedExceptions;
    }
}
