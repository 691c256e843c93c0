// Stand-in for the flash animation library's TextureView renderer (com.flashanimation.view, served by no registry):
// keeps its settings and hands loading and playing to its FlashDataParser.
package com.flashanimation.view;

import android.content.Context;
import android.view.TextureView;

import java.util.ArrayList;

public class FlashTextureView extends TextureView {

    public final FlashDataParser mDataParser;

    public FlashTextureView(Context context) {
        super(context);
        mDataParser = new FlashDataParser(context);
    }

    public void setEventCallback(FlashDataParser.IFlashViewEventCallback callback) {
        mDataParser.callback = callback;
    }

    public void setCacheImageMode(int mode) {
        mDataParser.cacheImageMode = mode;
    }

    /** Loads the named flash files from dir; true when all lie there. */
    public boolean reload(ArrayList<String> names, String dir, int intervalMs) {
        return mDataParser.load(names, dir);
    }

    /** Replaces oldTex with newTex in frames from..to of anim. */
    public void replaceTexture(String anim, int from, int to, String oldTex, String newTex) {
        mDataParser.replacements.add(new Object[]{anim, from, to, oldTex, newTex});
    }

    /** Plays the animations loopTimes times. */
    public void play(ArrayList<String> animNames, int loopTimes, int fromIndex, int toIndex) {
        mDataParser.play(loopTimes);
    }

    public void stop() {
        mDataParser.stop();
    }
}
