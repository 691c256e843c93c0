/*
 * Starts an installed app's launcher activity through the Application kept in a static field,
 * which has to be assigned before launchApp is called. The package is first looked up to confirm
 * it is installed. Its ACTION_MAIN/CATEGORY_LAUNCHER activities are then queried, and the first
 * match is started in a new task.
 */
package com.cyrilix.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

final public class AppLauncher {
    public static boolean initialized;
    public static boolean isMainProcess;
    /**
     * launchApp uses this both for the package manager and to start the activity, so it has to be
     * set first.
     */
    public static Application application;

    public static boolean launchApp(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = application.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // An unknown package makes getPackageInfo throw. The exception is swallowed, which leaves
        // null and a false return.
        if (packageInfo == null) {
            return false;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveInfoList = application
                .getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Only the first matching activity is used. A package with no launcher activity gives an
        // empty list and a false return.
        ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();

        if (resolveInfo == null) {
            return false;
        }
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK is required because the activity is started from an Application context rather
        // than from an Activity.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName cn = new ComponentName(packageName, className);

        intent1.setComponent(cn);
        application.startActivity(intent1);
        return true;
    }

}
