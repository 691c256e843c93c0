/*
 * Wraps FlashView as a React Native host lifecycle listener that only logs on resume and pause and
 * tears the animation down on destroy. It keeps the themed context from its constructor so
 * onHostDestroy can unregister itself. It then stops the data parser, destroys the FlashView and
 * finally releases the parser.
 */
package com.cyrilix.tiaotiaotang.flash.component;

import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.flashanimation.view.FlashView;

public class RCTFlashView extends FlashView
        implements LifecycleEventListener
{

    private String flashZipUrl;
    private ThemedReactContext mContext;

    public void setFlashZipUrl(String url) {

        this.flashZipUrl = url;
    }


    @Override
    public void onHostResume() {
        Log.d("FlashView", "RCTFlashView-onHostResume");
    }

    @Override
    public void onHostPause() {
        Log.d("FlashView", "RCTFlashView-onHostPause");
    }

    @Override
    public void onHostDestroy() {
        Log.d("FlashView", "RCTFlashView-onHostDestroy");
        mContext.removeLifecycleEventListener(this);
        mDataParser.stop();
        super.destroy();
        mDataParser.release();
    }

    /**
     * Passes the host context to the FlashView constructor and keeps it for onHostDestroy.
     */
    protected RCTFlashView(ThemedReactContext context) {
        super(context);
        mContext = context;
    }
}
