/*
 * Reports screen dimensions and bar heights to JavaScript through a React Native module.
 * updateConstantsMap copies the current activity's display metrics into ScreenUtil's static
 * fields, then builds a fresh map from ScreenUtil. getConstants runs this only once per instance,
 * while getScreenParams reruns it on every call. Status and navigation bar heights are stored in
 * dp and are looked up only while the stored value is not positive.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.cyrilix.device.ScreenUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@ReactModule(name = ScreenUtilModule.NAME)
public class ScreenUtilModule extends ReactContextBaseJavaModule {
    static final String NAME = "ScreenUtil";

    @Nullable
    private Map<String,Object> constantsMap;

    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }

    public ScreenUtilModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        if (constantsMap == null) {
            updateConstantsMap();
        }
        return constantsMap;
    }

    @ReactMethod
    public void getScreenParams(Promise promise) {
        // Recomputed on each call so the result follows current state, such as a rotation since
        // startup.
        updateConstantsMap();
        promise.resolve(constantsMap);

    }
    private void updateConstantsMap() {
        // Replaced rather than cleared, so a map already handed to JavaScript keeps its values.
        constantsMap= new HashMap<>();
        Activity activity = getCurrentActivity();
        // Without an activity, the static fields keep their earlier values and the map is built
        // from them.
        if (activity != null) {
            final DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
            ScreenUtil.screenWidth = dm.widthPixels;
            ScreenUtil.screenHeight = dm.heightPixels;
            // For example, 1080x2340 gives maxSide 2340 and minSide 1080.
            ScreenUtil.maxSide = (ScreenUtil.screenWidth > ScreenUtil.screenHeight) ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
            ScreenUtil.minSide = (ScreenUtil.screenWidth < ScreenUtil.screenHeight) ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
            ScreenUtil.density = dm.density;
            ScreenUtil.scaledDensity = dm.scaledDensity;
            ScreenUtil.xdpi = dm.xdpi;
            ScreenUtil.ydpi = dm.ydpi;
            ScreenUtil.densityDpi = dm.densityDpi;

            // statusBarHeight
            if(ScreenUtil.statusBarHeight <= 0) {
                try {
                    // Reflection on the internal dimen class yields the status bar resource id;
                    // any failure is caught and leads to the default below.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int statusBarHeightId = (int) field.get(o);
                    ScreenUtil.statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
                    ScreenUtil.statusBarHeight = ScreenUtil.pxToDp(ScreenUtil.statusBarHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 25 is a dp value, matching the converted height above.
                if(ScreenUtil.statusBarHeight == 0) {
                    ScreenUtil.statusBarHeight = 25; //未知高度，默认25
                }
            }

            if(ScreenUtil.navBarHeight <= 0) {
                Resources res = activity.getResources();
                int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    ScreenUtil.navBarHeight = res.getDimensionPixelSize(resourceId);
                    ScreenUtil.navBarHeight = ScreenUtil.pxToDp(ScreenUtil.navBarHeight);
                } else {
                    // Left at 0, so the lookup runs again on the next update.
                    ScreenUtil.navBarHeight = 0;
                }
            }
            // A missing setting reads as 0, so hasNavBar is true unless the setting is non-zero.
            ScreenUtil.hasNavBar = (android.provider.Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) == 0);
            Log.d("ReactNative", "screenWidth=" + ScreenUtil.screenWidth + " screenHeight=" + ScreenUtil.screenHeight + " density=" + ScreenUtil.density);
        }
        Log.e("获取屏幕高度",ScreenUtil.getScreenHeight(getCurrentActivity())+"");
        constantsMap.put("screenHeight", ScreenUtil.pxToDp(ScreenUtil.getScreenHeight(getCurrentActivity())));
        // This entry comes from ScreenUtil.getStatusBarHeight converted to dp, not from the
        // statusBarHeight field set above.
        constantsMap.put("statusBarHeight",ScreenUtil.pxToDp(ScreenUtil.getStatusBarHeight(getCurrentActivity())));
        constantsMap.put("navBarHeight",ScreenUtil.navBarHeight);
        constantsMap.put("isNavBarShow",ScreenUtil.hasNavBar);



    }

}
