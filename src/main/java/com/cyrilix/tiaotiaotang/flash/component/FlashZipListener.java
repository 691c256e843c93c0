/*
 * Handles the end of a flash zip download for one RCTFlashTextureView. On the UI thread it either
 * reloads and plays the view's animations or sends JavaScript a STOP event for the view. It reads
 * the view's package-private fields when the posted task runs, so it uses whatever names,
 * directory, interval and indices the view holds at that moment.
 */
package com.cyrilix.tiaotiaotang.flash.component;

import android.util.Log;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.flashanimation.view.Downloader;
import com.flashanimation.view.FlashDataParser;

final class FlashZipListener implements Downloader.DownloadCallback
{
    final RCTFlashTextureView view;

    FlashZipListener(RCTFlashTextureView view)
    {
        this.view = view;
    }

    @Override
    public final void onProgress(float progress) {

    }

    @Override
    public final void onComplete(final boolean success) {

        // Cleared on the callback's own thread before posting, so the view no longer holds this
        // listener as pending.
        this.view.zipListener = null;
        UiThreadUtil.runOnUiThread( new Runnable() {

            @Override
            public void run() {

                if (success) {

                    // Texture replacement and playback follow only a successful reload; a false
                    // return just logs.
                    if (view.textureView.reload(view.flashNames, view.flashDir, view.intervalMs)) {

                        view.applyAnimations();
                        view.textureView.play(view.animNames, view.loopTimes, view.fromIndex, view.toIndex);
                    }
                    else
                        Log.d("FlashView", "unkown error");
                }
                else {

                    try {

                        view.mContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), FlashDataParser.FlashViewEvent.STOP.toString(), null);
                    }
                    catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
