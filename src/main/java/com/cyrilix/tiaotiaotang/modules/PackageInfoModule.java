/*
 * Exposes app and device details to JavaScript as a React Native native module. Version fields
 * come from the package manager, and the channel comes from channel data read out of the installed
 * APK. Each is cached in static fields after the first successful lookup and shared across module
 * instances. getConstants builds the application id and version entries once per instance.
 * getMobileInfos gathers device data on every call and resolves its promise with a map.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.meituan.android.walle.WalleChannelReader;
import com.cyrilix.device.DeviceIdHelper;
import com.cyrilix.device.DeviceInfo;
import com.cyrilix.device.MacAddressUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@ReactModule(name = PackageInfoModule.NAME)
public class PackageInfoModule extends ReactContextBaseJavaModule {

    static final String NAME = "PackageInfo";

    /**
     * Built on the first getConstants call and returned unchanged afterwards.
     */
    @Nullable
    private Map<String,Object> constantsMap;
    PackageInfoModule(@Nonnull ReactApplicationContext context) {
        super(context);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        if (constantsMap == null) {
            constantsMap = new HashMap<>();
            constantsMap.put("applicationId","com.cyrilix.haiwan2");
            // If the package lookup failed, versionName is null here and versionCode is 0.
            String versionName = getVersionName(getReactApplicationContext());
            constantsMap.put("versionName",versionName);

            int versionCode = getVersionCode(getReactApplicationContext());
            constantsMap.put("versionCode",versionCode);
        }
        return constantsMap;
    }
    @ReactMethod
    public void getMobileInfos(Promise promise) {
        // Holds the keys channel, deviceId, model, release, imei, mac and isEmu.
        WritableMap mobileInfos = Arguments.createMap();


        ReactApplicationContext reactContext = getReactApplicationContext();

        String channel = getChannel(reactContext);

        mobileInfos.putString("channel", channel);

        // 设备id

        String deviceId = DeviceIdHelper.getDeviceId(reactContext);
        mobileInfos.putString("deviceId", deviceId);


        // 设备型号
        String model = android.os.Build.MODEL; // 设备型号
        model="android "+ model;
        mobileInfos.putString("model", model);
        // 获取Android系统版本
        String release = android.os.Build.VERSION.RELEASE;
        mobileInfos.putString("release", release);
        // 获取设备imei
        String imei = DeviceInfo.getImei(getReactApplicationContext());
        mobileInfos.putString("imei", imei);
        // 获取mac地址
        String mac = "02:00:00:00:00:00";

        // The branches split by SDK level: below 23 uses the context-based legacy reader, exactly
        // 23 uses getMacAddress, and 24 or higher uses the Nougat variant, so every level is
        // covered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = MacAddressUtil.getMacAddressLegacy(reactContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = MacAddressUtil.getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = MacAddressUtil.getMacAddressNougat();
        }


        mobileInfos.putString("mac", mac);
        // 是否是模拟器
        mobileInfos.putBoolean("isEmu", DeviceInfo.isEmulator(getReactApplicationContext()));

        // The promise is resolved on this path and never rejected here.
        promise.resolve(mobileInfos);
    }


    /**
     * Process-wide caches read by the static getters; null or empty means not resolved yet.
     */
    private static String sm_channel;
    private static String sm_versionName;
    private static int sm_versionCode;

    public static String getChannel(Context context) {
        // A null or empty cache triggers a fresh read, so a failed lookup is retried on the next
        // call.
        if (TextUtils.isEmpty(sm_channel)) {
            ChannelInfo channelInfo = null;
            final String apkPath = WalleChannelReader.getApkPath(context);
            if (!TextUtils.isEmpty(apkPath)) {
                final Map<String, String> channelV2Map = ChannelReader.getMap(new File(apkPath));
                if (channelV2Map != null) {
                    final String channel = channelV2Map.get("channel");
                    // The channel key is removed so the extra map passed to ChannelInfo holds only
                    // the remaining entries.
                    channelV2Map.remove("channel");
                    channelInfo = new ChannelInfo(channel, channelV2Map);
                }
            }

            // Falls back to "official" when there is no APK path or no channel data; if the data
            // lacks a channel key, null is stored and the read repeats next time.
            sm_channel = channelInfo == null ? "official" : channelInfo.getChannel();
        }
        return sm_channel;
    }


    private static void checkVersionsInit(Context context) {
        // Only versionName is checked, so it guards both fields.
        if (!TextUtils.isEmpty(sm_versionName)) return;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.cyrilix.haiwan2", 0);
            sm_versionName = info.versionName;
            sm_versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure both fields keep their earlier values (null and 0 at first), and the
            // lookup is retried on the next call.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        checkVersionsInit(context);
        return sm_versionName;
    }

    /**
     * 获取当前版本号
     */
    public static int getVersionCode(Context context) {
        checkVersionsInit(context);
        return sm_versionCode;
    }

    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }
}
