/*
 * Lets JavaScript open a URL by firing an ACTION_VIEW intent from the current activity, so Android
 * picks whichever app handles that URI.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.cyrilix.device.Logger;

import javax.annotation.Nonnull;

@ReactModule(name = ZFHelperModule.NAME)
public class ZFHelperModule extends ReactContextBaseJavaModule {
    static final String NAME = "ZFHelper";

    ZFHelperModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openUrl(final String url) {
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            // getCurrentActivity() is null when no activity is attached; that failure, like a URI
            // nothing can handle, is caught and logged, and JavaScript gets no result.
            getCurrentActivity().startActivity(intent);
        } catch (final Exception e) {
            Logger.logException("ReactNative", e);
        }
    }


    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }
}
