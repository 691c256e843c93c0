// Stand-in for the flash animation library's TextureView renderer (com.flashanimation.view, served by no registry):
// keeps its settings and hands loading and playing to its FlashDataParser.
package com.flashanimation.view;

import android.content.Context;
import android.view.TextureView;

import java.util.ArrayList;

public class FlashTextureView extends TextureView {

    public final FlashDataParser O0O00O0OO0O0OO0O00O;

    public FlashTextureView(Context context) {
        super(context);
        O0O00O0OO0O0OO0O00O = new FlashDataParser(context);
    }

    public void setEventCallback(FlashDataParser.O000O0O00OO0OO0OOO0 callback) {
        O0O00O0OO0O0OO0O00O.callback = callback;
    }

    public void setCacheImageMode(int mode) {
        O0O00O0OO0O0OO0O00O.cacheImageMode = mode;
    }

    /** Loads the named flash files from dir; true when all lie there. */
    public boolean O000O0O00OO0O0OOO0O(ArrayList<String> names, String dir, int intervalMs) {
        return O0O00O0OO0O0OO0O00O.load(names, dir);
    }

    /** Replaces oldTex with newTex in frames from..to of anim. */
    public void O000O0O00OO0O0OOO0O(String anim, int from, int to, String oldTex, String newTex) {
        O0O00O0OO0O0OO0O00O.replacements.add(new Object[]{anim, from, to, oldTex, newTex});
    }

    /** Plays the animations loopTimes times. */
    public void O000O0O00OO0O0OOOO0(ArrayList<String> animNames, int loopTimes, int fromIndex, int toIndex) {
        O0O00O0OO0O0OO0O00O.play(loopTimes);
    }

    public void stop() {
        O0O00O0OO0O0OO0O00O.stop();
    }
}
