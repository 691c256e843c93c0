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

    public interface IFlashViewEventCallback {
        void onEvent(FlashViewEvent event, FlashViewEventData data);
    }

    /** Event data; the mark is set for MARK events. */
    public static class FlashViewEventData {
        public String mark;
    }

    public float[] extraScaleX; // extra scale x per entry
    public float[] extraScaleY; // extra scale y per entry
    public int stopWithIndex = -1; // frame index to stop with

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<Object[]> replacements = new ArrayList<>();
    final ArrayList<String> loaded = new ArrayList<>();
    IFlashViewEventCallback callback;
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
                callback.onEvent(event, null);
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Releases what was loaded. */
    public void release() {
        stop();
        loaded.clear();
        replacements.clear();
    }
}
