/*
 * Screen measurements for the app. The static fields hold values that other code fills in, and
 * pxToDp converts using the stored density. Two methods measure the status bar and the usable
 * screen height from an Activity, and getScreenHeight depends on getStatusBarHeight to tell a
 * status-bar gap from a navigation-bar gap.
 */
package com.cyrilix.device;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

final public class ScreenUtil {

    /**
     * These are set by other code, not by this class; each reads 0 or false until assigned.
     */
    public static boolean hasNavBar;
    public static int      navBarHeight;

    public static int   screenWidth;
    public static int   screenHeight;
    public static int   maxSide;
    public static int   minSide;
    public static int   screenWidthDp;
    public static int   screenHeightDp;
    public static int   statusBarHeight;
    public static int   densityDpi;
    public static float density;
    public static float xdpi;
    public static float ydpi;
    public static float scaledDensity;

    /**
     * density must be assigned before this is called, since it is 0 until then.
     */
    public static int pxToDp(float pxValue) {
        // Adding 0.5 rounds positive values to nearest. For example, 300 px at density 2.75 is
        // 109.09, which gives 109.
        return (int) (pxValue / ScreenUtil.density + 0.5f);
    }

    /**
     * A gap between the app-area height and the real height equal to the status bar still returns
     * the real height. Any other gap counts as a navigation bar and is subtracted, unless the
     * force_fsg_nav_bar setting is non-zero. For example, real 2340, app 2130 and status 80 give
     * navBar 130 and return 2210.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics gives the app area without system decorations; getRealMetrics below gives the
        // whole display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int heightRealMetrics = displayMetrics.heightPixels;
        // Equal heights mean no decoration takes space, for example when both are 2340.
        if(height == heightRealMetrics){
            return  heightRealMetrics;
        }else if(getStatusBarHeight(activity)+height == heightRealMetrics){
            return heightRealMetrics;
        }else{
            int navBar = heightRealMetrics-height-getStatusBarHeight(activity);
            // A missing setting reads as 0, so the navigation bar is subtracted.
            int forceNotchStatus = Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0);
            return forceNotchStatus != 0 ? heightRealMetrics:heightRealMetrics-navBar;
        }
    }

    /**
     * Returns 0 for a null activity or when the system dimen is not found.
     */
    public static int getStatusBarHeight(Activity activity) {
        if(activity == null){
          return 0;
        }
        int titleBarHeight = 0;
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the framework has no such dimen, which leaves the result at
        // 0.
        int res = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (res > 0) {
            int height = resources.getDimensionPixelSize(res);
            titleBarHeight = height;
        }
        return titleBarHeight;
    }
}
