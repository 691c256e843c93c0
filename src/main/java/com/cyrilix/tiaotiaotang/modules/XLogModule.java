/*
 * Forwards log strings from JavaScript to the shared Logger at four levels, always under the tag
 * "ReactNative", and is exposed to React Native as the XLog module.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.cyrilix.device.Logger;

import java.util.Map;

import javax.annotation.Nonnull;

@ReactModule(name = XLogModule.NAME)
public class XLogModule extends ReactContextBaseJavaModule {
    static final String NAME = "XLog";

    private Map<String, Object> constantsMap;
    XLogModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }
    /**
     * Each level passes the string through unchanged; no formatting or filtering happens here.
     */
    @ReactMethod
    public void debug(String data) {
        Logger.d("ReactNative", data);
    }
    @ReactMethod
    public void info(String data) {
        Logger.i("ReactNative", data);
    }
    @ReactMethod
    public void warn(String data) {
        Logger.w("ReactNative", data);
    }
    @ReactMethod
    public void error(String data) {
        Logger.e("ReactNative", data);
    }



    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }


}
