/*
 * Lets JavaScript download an animation file into a category directory through one Downloader
 * created with the module, turning the download callback into a promise.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.flashanimation.view.Downloader;

@ReactModule(name = FlashDownloader.NAME)
public class FlashDownloader extends ReactContextBaseJavaModule {

    public static final String NAME = "FlashDownloader";

    private Downloader mDownloader;

    public FlashDownloader(ReactApplicationContext reactContext) {

        super(reactContext);

        mDownloader = new Downloader(reactContext);
    }

    /**
     * isDaySkin is a boxed Boolean and is handed on as received.
     */
    @ReactMethod
    public void downloadAnimFile(String fileUrl, String categoryDir, Boolean isDaySkin, final Promise promise)
    {
        // Progress reports are ignored; on completion the promise resolves with the success flag
        // and is never rejected, so JavaScript must check for false.
        mDownloader.downloadAnimFile(fileUrl, categoryDir, isDaySkin, new Downloader.DownloadCallback() {

            @Override
            public void onProgress(float percentage) {

            }

            @Override
            public void onComplete(boolean success) {

                promise.resolve(success);
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }
}
