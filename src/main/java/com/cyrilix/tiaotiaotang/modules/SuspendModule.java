package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.cyrilix.tiaotiaotang.view.RoomSuspendView;

import javax.annotation.Nonnull;

@ReactModule(name = SuspendModule.NAME)
public class SuspendModule extends ReactContextBaseJavaModule {
    static final String NAME = "Suspend";

    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }

    public SuspendModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void updateInfo(String imageUrl, int mode) {
        // React methods do not run on the UI thread, so the view update is posted there. imageUrl
        // and mode are captured as effectively final parameters.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoomSuspendView.updateInfo(imageUrl, mode);
            }
        });

    }
}
