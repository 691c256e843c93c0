package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.flashanimation.view.O000O0O00OO0O0OOO0O;

/**
 * React Native module with a single download call; one downloader object serves every call from
 * JS.
 */
@ReactModule(name = FlashDownloader.NAME)
public class FlashDownloader extends ReactContextBaseJavaModule {

    public static final String NAME = "FlashDownloader";

    private O000O0O00OO0O0OOO0O mDownloader;

    public FlashDownloader(ReactApplicationContext reactContext) {

        super(reactContext);

        mDownloader = new O000O0O00OO0O0OOO0O(reactContext);
    }

    @ReactMethod
    public void downloadAnimFile(String fileUrl, String categoryDir, Boolean isDaySkin, final Promise promise)
    {
        mDownloader.O000O0O00OO0O0OOO0O(fileUrl, categoryDir, isDaySkin, new O000O0O00OO0O0OOO0O.O000O0O00OO0O0OOO0O_2() {

            @Override
            public void O000O0O00OOO0O0OO0O(float percentage) {

            }

            @Override
            public void O000O0O0O0OO0OO0OO0(boolean success) {

                // The promise is resolved with true or false and never rejected, so a failure
                // shows up as false.
                promise.resolve(success);
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }
}
