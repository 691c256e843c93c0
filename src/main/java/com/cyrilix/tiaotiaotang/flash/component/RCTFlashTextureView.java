/*
 * Hosts a FlashTextureView inside a React Native FrameLayout. Setters store props in
 * package-private fields, and FlashZipListener reads them after a zip download to reload,
 * retexture and play. As a host lifecycle listener it detaches the texture view on pause,
 * reattaches it on resume, and stops and releases it on destroy. EventForwarder passes the texture
 * view's events to JavaScript, addressed to this view's id.
 */
package com.cyrilix.tiaotiaotang.flash.component;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.flashanimation.view.Downloader;
import com.flashanimation.view.FlashDataParser;
import com.flashanimation.view.FlashTextureView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RCTFlashTextureView extends FrameLayout
        implements LifecycleEventListener
{

    ThemedReactContext mContext;
    FlashTextureView textureView;
    private FrameLayout.LayoutParams layoutParams;
    private EventForwarder eventListener;
    ArrayList<String> flashNames = new ArrayList<>();
    String flashDir = "flashAnims"; // 动画文件路径
    ArrayList<String> animNames = new ArrayList<>();
    int fromIndex = 0;
    int toIndex   = -1;
    int intervalMs = 750;
    int loopTimes = 1; // 循环次数
    String flashZipUrl = null;
    Downloader zipLoader = null;
    /**
     * FlashZipListener sets this to null when its download completes; it is checked together with
     * zipLoader before a callback is removed.
     */
    Downloader.DownloadCallback zipListener = null;
    ReadableArray animList;
    /**
     * The animList instance last applied, compared by reference so the same array is not applied
     * twice.
     */
    private ReadableArray appliedAnims;

    public RCTFlashTextureView(ThemedReactContext context)
    {
        super(context);

        mContext = context;

        textureView = new FlashTextureView(context);
        this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(textureView, layoutParams);
        context.addLifecycleEventListener(this);

        eventListener = new EventForwarder(this);
        textureView.setEventCallback(eventListener);
    }

    public void setFlashName(ArrayList<String> names) {

        this.flashNames = names;
    }

    public void setFlashDir(String dir) {

        this.flashDir = dir;
    }

    public void setAnimName(ArrayList<String> names) {

        this.animNames = names;
    }

    public void setCacheImageMode(int mode) {

        textureView.setCacheImageMode(mode);
    }

    public void setLoopTimes(int times) {

        this.loopTimes = times;
    }

    public void setFromIndex(int fromIndex) {

        this.fromIndex = fromIndex;
    }

    public void setToIndex(int toIndex) {

        this.toIndex = toIndex;
    }

    public void setFlashZipUrl(String url) {

        // Only a change away from a non-null URL unregisters the pending listener from the old
        // URL. Setting the same URL keeps it, and a null new URL counts as a change because
        // equals(null) is false.
        if (flashZipUrl != null && !flashZipUrl.equals(url)) {

            if (zipLoader != null && zipListener != null)
                Downloader.removeCallback(flashZipUrl, zipListener);
        }

        this.flashZipUrl = url;
    }

    final void applyAnimations() {
        if (this.animList == null)
            return;

        // Reference comparison: a new ReadableArray with identical contents is applied again,
        // while a repeated call with the same array replaces textures once.
        if (this.appliedAnims == this.animList) {

            return;
        }

        this.appliedAnims = this.animList;
        int size = this.animList.size();

        for (int i = 0; i < size; ++i) {

            // Each entry needs the keys anim, from, to, oldTex and newTex; a list of two entries
            // makes two replaceTexture calls.
            ReadableMap item = this.animList.getMap(i);
            String anim = item.getString("anim");
            int fromIndex = item.getInt("from");
            int toIndex = item.getInt("to");
            String oldTex = item.getString("oldTex");
            String newTex = item.getString("newTex");

            textureView.replaceTexture(anim, fromIndex, toIndex, oldTex, newTex);
        }
    }

    @Override
    public void onHostResume()
    {
        Log.d("FlashView", "RCTFlashView-onHostResume");
        // The parent check avoids adding a view that already has a parent, which Android rejects;
        // it is re-added with the same full-size layout params.
        if (textureView.getParent() == null)
            this.addView(textureView, layoutParams);
    }

    @Override
    public void onHostPause() {
        Log.d("FlashView", "RCTFlashView-onHostPause");
        if (textureView.getParent() != null)
            this.removeView(textureView);
    }

    @Override
    public void onHostDestroy() {
        Log.d("FlashView", "RCTFlashView-onHostDestroy");
        mContext.removeLifecycleEventListener(this);
        textureView.stop();
        textureView.mDataParser.release();

        // Unhooks the download listener from the current URL under the same condition as
        // setFlashZipUrl.
        if (zipLoader != null && zipListener != null)
            Downloader.removeCallback(flashZipUrl, zipListener);
    }

    static final class EventForwarder implements FlashDataParser.IFlashViewEventCallback {

        /**
         * Held weakly so the texture view's callback does not keep this React view alive; events
         * arriving after collection are dropped.
         */
        WeakReference<View> viewRef;

        public EventForwarder(View view) {

            viewRef = new WeakReference<>(view);
        }
        @Override
        public final void onEvent(FlashDataParser.FlashViewEvent event, FlashDataParser.FlashViewEventData data) {

            try {

                // Event data stays null unless the parser supplied data, and then only its mark is
                // sent.
                WritableMap eventData = null;
                if (data != null) {

                    eventData = Arguments.createMap();
                    eventData.putString("mark", data.mark);
                }

                View view = viewRef.get();
                if (view != null) {

                    ( (ReactContext)view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), event.toString(), eventData);
                }
            }
            catch (Exception e) {

                // Exceptions while emitting are printed and swallowed rather than passed back to
                // the caller.
                e.printStackTrace();
            }
        }
    }
}
