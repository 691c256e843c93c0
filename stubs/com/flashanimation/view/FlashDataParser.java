// Stand-in for the flash animation library's parser/player (com.flashanimation.view, served by no registry):
// loading answers whether the named files lie in the folder; playing reports START, ONELOOPEND per loop and STOP.
package com.flashanimation.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlashDataParser {

    public enum FlashViewEvent { STOP, START, ONELOOPEND, MARK }

    public interface O000O0O00OO0OO0OOO0 {
        void O000O0O00OO0O0OOO0O(FlashViewEvent event, O000O0O00OO0OO0OO0O data);
    }

    /** Event data; the mark is set for MARK events. */
    public static class O000O0O00OO0OO0OO0O {
        public String O0O00O0OO0O0O00OO0O;
    }

    public float[] O0O00O0O0OOOO00O00O; // extra scale x per entry
    public float[] O0O00O0O0OOOO00O0O0; // extra scale y per entry
    public int O0O00O0OO0O000OOO0O = -1; // frame index to stop with

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<Object[]> replacements = new ArrayList<>();
    final ArrayList<String> loaded = new ArrayList<>();
    O000O0O00OO0OO0OOO0 callback;
    int cacheImageMode;

    FlashDataParser(Context context) {
        this.context = context;
    }

    /** A relative folder lies under the app's files dir. */
    static File folder(Context context, String dir) {
        File f = new File(dir == null ? "" : dir);
        return f.isAbsolute() ? f : new File(context.getFilesDir(), f.getPath());
    }

    boolean load(ArrayList<String> names, String dir) {
        loaded.clear();
        for (String name : names) {
            if (!new File(folder(context, dir), name).exists())
                return false;
        }
        loaded.addAll(names);
        return true;
    }

    /** Events are posted to the main looper; a loop count below 1 plays until stop(). */
    void play(int loopTimes) {
        stop();
        post(FlashViewEvent.START);
        for (int i = 0; i < loopTimes; ++i)
            post(FlashViewEvent.ONELOOPEND);
        if (loopTimes > 0)
            post(FlashViewEvent.STOP);
    }

    private void post(final FlashViewEvent event) {
        handler.post(() -> {
            if (callback != null)
                callback.O000O0O00OO0O0OOO0O(event, null);
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Releases what was loaded. */
    public void O00O00O00OO0O0OOOO0() {
        stop();
        loaded.clear();
        replacements.clear();
    }
}
