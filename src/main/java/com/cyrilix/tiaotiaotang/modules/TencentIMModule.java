/*
 * Bridges the instant-messaging listener to JavaScript. Constructing the module makes it the
 * static current instance and starts IMListener, and the static methods emit named device events
 * through that instance. Teardown clears the instance only while it is still the current one,
 * after which events go nowhere.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyrilix.tiaotiaotang.im.IMListener;

import javax.annotation.Nonnull;

/**
 * React Native module "TencentIM" that starts IMListener and keeps the latest instance for static
 * event dispatch.
 */
@ReactModule(name = TencentIMModule.NAME)
public class TencentIMModule extends ReactContextBaseJavaModule {

    static final String NAME = "TencentIM";

    private static TencentIMModule sm_instance;

    // ================= 静态方法 =======================
    public static void noifyJs(String eventName, Object body) {

        // Events sent before any module exists or after teardown are dropped silently.
        if (sm_instance == null)
            return;

        // The emitter is looked up on each call, so events always go to the current instance's
        // React context.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = sm_instance.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

        emitter.emit(eventName, body);
    }

    public static void onForceOffline() {

        // Both events carry a null body, so JS sees only the event name.
        noifyJs("TX_IM_FORCE_OFFLINE", null);
    }

    public static void onUserSigExpired() {

        noifyJs("TX_IM_USER_SIG_EXPIRED", null);
    }

    TencentIMModule(@Nonnull ReactApplicationContext reactContext) {

        super(reactContext);

        // A newer module replaces an older one here.
        sm_instance = this;
        IMListener.getInstance();
    }

    @Nonnull
    @Override
    public String getName() {

        return NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {

        super.onCatalystInstanceDestroy();

        // The identity check keeps an older module's teardown from clearing a newer one.
        if (this == sm_instance)
            sm_instance = null;
    }
}
