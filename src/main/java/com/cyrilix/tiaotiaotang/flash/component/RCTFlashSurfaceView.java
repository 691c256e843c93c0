/*
 * A deprecated FlashSurfaceView subclass whose React lifecycle callbacks are empty. Its only state
 * is a stored remote zip address.
 */
package com.cyrilix.tiaotiaotang.flash.component;

import com.facebook.react.bridge.LifecycleEventListener;
import com.flashanimation.view.FlashSurfaceView;

@Deprecated
public class RCTFlashSurfaceView extends FlashSurfaceView implements LifecycleEventListener {
    protected RCTFlashSurfaceView() {
        super(null);
    }

    private String flashZipUrl;

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * 设置远程文件地址
     */
    public void setFlashZipUrl(String flashZipUrl) {
        this.flashZipUrl = flashZipUrl;
    }
}
