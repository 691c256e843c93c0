// Stand-in for the Walle channel reader (not served): finds the path of the app's APK.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class WalleChannelReader {
    public static String getApkPath(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info == null ? null : info.sourceDir;
    }
}
