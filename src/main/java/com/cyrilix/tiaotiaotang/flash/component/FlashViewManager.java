/*
 * Exposes RCTFlashTextureView to React Native as "RCTFlashView". Each prop setter writes into
 * fields on the view or its data parser. After a batch of prop updates, onAfterUpdateTransaction
 * reloads the listed flash files from flashDir. If they load it applies and plays the animations,
 * and if not it downloads the zip from url. The JS commands "reload" and "play" reuse that same
 * logic. Dropping a view destroys it and unregisters it as a lifecycle listener.
 */
package com.cyrilix.tiaotiaotang.flash.component;

import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.flashanimation.view.Downloader;

import java.util.ArrayList;
import java.util.Map;

public class FlashViewManager extends SimpleViewManager<RCTFlashTextureView> {
    protected static final String REACT_CLASS = "RCTFlashView";
    /**
     * Command ids must stay in step with the name-to-id table in getCommandsMap, since
     * receiveCommand matches on these ids.
     */
    private static final int RELOAD_CMD_ID = 1;
    private static final String RELOAD_CMD_NAME = "reload";
    private static final int PLAY_CMD_ID = 2;
    private static final String PLAY_CMD_NAME = "play";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RCTFlashTextureView createViewInstance(ThemedReactContext context) {
        Log.d("FlashView", "RCTFlashView-createViewInstance");
        return new RCTFlashTextureView(context);
    }

    /**
     * 此时，已经过了 RCTFlashView.setFlashDir
     * 表示已经可以进行逻辑更新了
     */
    @Override
    protected void onAfterUpdateTransaction(RCTFlashTextureView view) {
        Log.d("FlashView", "RCTFlashView-onAfterUpdateTransaction");
        super.onAfterUpdateTransaction(view);

        Log.d("FlashView", "RCTFlashView-reactPropSetup");
        // Nothing happens until flashFiles is non-empty, so a view with only flashDir set stays
        // idle.
        if (view.flashNames.size() > 0) {
            //只解析要播放的flash
            boolean loaded = view.textureView.reload(view.flashNames, view.flashDir, view.intervalMs);
            // With flashFiles set but allAnims empty, the files are reloaded but nothing plays and
            // no download starts, even if loading failed.
            if (view.animNames.size() > 0) {
                if (loaded) {
                    // The animation settings are applied before play on every path that plays,
                    // here and in the play command.
                    view.applyAnimations();
                    view.textureView.play(
                            view.animNames,
                            view.loopTimes,
                            view.fromIndex,
                            view.toIndex
                    );
                } else {
                    // 本地没有可用的flash时，从远程地址下载
                    if (view.flashZipUrl != null) {
                        // The downloader is created once per view and then reused; flashDir is
                        // copied into it only at creation, so later flashDir changes do not reach
                        // it.
                        if (view.zipLoader == null) {
                            view.zipLoader = new Downloader(view.getContext());
                            view.zipLoader.downloadFlashDir = view.flashDir;
                        }
                        // A fresh listener replaces any earlier one on every reload that falls
                        // through to a download.
                        view.zipListener = new FlashZipListener(view);
                        // Only the first entry of flashFiles is passed as the file name for the
                        // downloaded zip.
                        view.zipLoader.downloadAnimFile(view.flashZipUrl, view.flashNames.get(0), false, view.zipListener);
                    }
                }
            }
        }
    }

    /**
     * js事件映射
     *
     * @return Export custom events
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the native event names STOP, START, ONELOOPEND and MARK to the JS callback props
        // onEnded, onStarted, onLoopEnded and onFlashEvent.
        MapBuilder.Builder builder = MapBuilder.builder();
        builder.put("STOP", MapBuilder.of("registrationName", "onEnded"));
        builder.put("START", MapBuilder.of("registrationName", "onStarted"));
        builder.put("ONELOOPEND", MapBuilder.of("registrationName", "onLoopEnded"));
        builder.put("MARK", MapBuilder.of("registrationName","onFlashEvent"));
        return builder.build();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.<String, Integer>builder()
                .put(RELOAD_CMD_NAME, RELOAD_CMD_ID)
                .put(PLAY_CMD_NAME, PLAY_CMD_ID)
                .build();
    }

    @Override
    public void receiveCommand(RCTFlashTextureView view, int commandId, ReadableArray args) {
        // "reload" reruns the whole update path, download fallback included; "play" skips
        // reloading and plays whatever the texture view already holds.
        if (commandId == RELOAD_CMD_ID) {
            onAfterUpdateTransaction(view);
        } else if (commandId == PLAY_CMD_ID) {
            view.applyAnimations();
            view.textureView.play(view.animNames, view.loopTimes, view.fromIndex, view.toIndex);
        }
    }

    @Override
    public void onDropViewInstance(RCTFlashTextureView view) {
        Log.d("FlashView", "RCTFlashView-onDropViewInstance");
        super.onDropViewInstance(view);
        // The cast holds because createViewInstance builds each view from a ThemedReactContext.
        view.onHostDestroy();
        ((ThemedReactContext) (view.getContext())).removeLifecycleEventListener(view);
    }

    @ReactProp(name = "flashDir")
    public void setFlashDir(RCTFlashTextureView view, String src) {
        view.setFlashDir(src);
    }

    @ReactProp(name = "extraMap")
    public void setExtraData(RCTFlashTextureView view, ReadableMap extraData) {

    }

    @ReactProp(name = "allAnims")
    public void setAnimName(RCTFlashTextureView view, ReadableArray array) {
        // Copies the JS string array into a Java list; an empty array clears the names, which
        // stops later transactions from playing.
        ArrayList<String> animNames = new ArrayList<>();
        for (int i = 0, j = array.size(); i < j; ++i) {
            animNames.add(array.getString(i));
        }
        view.setAnimName(animNames);
    }

    /**
     * 只加载哪些文件
     */
    @ReactProp(name = "flashFiles")
    public void setFlashName(RCTFlashTextureView view, ReadableArray array) {
        ArrayList<String> flashNames = new ArrayList<>();
        for (int i = 0, j = array.size(); i < j; ++i) {
            flashNames.add(array.getString(i));
        }
        view.setFlashName(flashNames);
    }

    @ReactProp(name = "loopTimes", defaultInt = 1)
    public void setLoopTimes(RCTFlashTextureView view, int loopTimes) {
        view.setLoopTimes(loopTimes);
        // A loop count of exactly 1 selects cache mode 0, and any other value selects mode 1,
        // including 0 and negatives; loopTimes 3 gives mode 1.
        if(loopTimes!=1){
            view.setCacheImageMode(1);
        }else{
            view.setCacheImageMode(0);
        }
    }

    @ReactProp(name = "url")
    public void setFlashZipUrl(RCTFlashTextureView view, String url) {
        view.setFlashZipUrl(url);
    }

    @ReactProp(name = "extraScale")
    public void setExtraScale(RCTFlashTextureView view, ReadableArray extraScale) {
        // Each entry must be a map with numeric x and y; entry i fills index i of both parallel
        // arrays, so [{x:2,y:1}] gives scaleX [2] and scaleY [1].
        float[] scaleXs = new float[extraScale.size()];
        float[] scaleYs = new float[extraScale.size()];
        for (int i = 0, j = extraScale.size(); i < j; ++i) {
            scaleXs[i] = (float) extraScale.getMap(i).getDouble("x");
            scaleYs[i] = (float) extraScale.getMap(i).getDouble("y");
        }
        view.textureView.mDataParser.extraScaleX = scaleXs;
        view.textureView.mDataParser.extraScaleY = scaleYs;
    }

    @ReactProp(name = "fromIndex", defaultInt = 0)
    public void setFromIndex(RCTFlashTextureView view, int fromIndex) {
        view.setFromIndex(fromIndex);
    }

    @ReactProp(name = "toIndex", defaultInt = -1)
    public void setToIndex(RCTFlashTextureView view, int toIndex) {
        view.setToIndex(toIndex);
    }

    @ReactProp(name = "stopWith", defaultInt = -1)
    public void stopWithIndex(RCTFlashTextureView view, int toIndex) {
        // Bypasses the view and writes straight into the parser; the default is -1.
        view.textureView.mDataParser.stopWithIndex = toIndex;
    }

    @ReactProp(name = "replaceTexture")
    public void replaceFrameTexture(RCTFlashTextureView view, ReadableArray images) {
        // Keeps the JS array reference itself on the view.
        view.animList = images;
    }
}
