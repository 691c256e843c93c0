/*
 * Bridges two JavaScript calls, under the module name Bugly, to static BuglyReporter methods. It
 * passes the user id or error text through unchanged and holds no state of its own.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.cyrilix.bugly.BuglyReporter;

import javax.annotation.Nonnull;

@ReactModule(name = BuglyModule.NAME)
public class BuglyModule extends ReactContextBaseJavaModule {

    /**
     * The name JavaScript uses to look up this module among native modules.
     */
    static final String NAME = "Bugly";

    BuglyModule(@Nonnull ReactApplicationContext reactContext) {

        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {

        return NAME;
    }

    // 上报用户ID
    @ReactMethod
    public void setUserId(String userId) {

        // No value is returned to JavaScript for either call.
        BuglyReporter.setUserId(userId);
    }

    // 上报ErrorLog
    @ReactMethod
    public void reportErrorLog(String error) {

        BuglyReporter.reportErrorLog(error);
    }
}
