// Stand-in for the flash animation library's zip downloader (com.flashanimation.view, served by no registry):
// downloads the zip with OkHttp on a background thread, unpacks it into <folder>/<name> and tells the listener.
package com.flashanimation.view;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class O000O0O00OO0O0OOO0O {

    public interface O000O0O00OO0O0OOO0O_2 {
        void O000O0O00OOO0O0OO0O(float progress);

        void O000O0O0O0OO0OO0OO0(boolean success);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Pending listener -> its url. */
    private static final Map<O000O0O00OO0O0OOO0O_2, String> PENDING = Collections.synchronizedMap(new HashMap<>());

    private final Context context;
    public String O0O00O0OO0OO0OO00O0; // folder to unpack into; relative lies under the files dir

    public O000O0O00OO0O0OOO0O(Context context) {
        this.context = context;
    }

    /** Drops the pending listener of url: it is not told the result. */
    public static void O000O0O00OO0O0OOO0O(String url, O000O0O00OO0O0OOO0O_2 listener) {
        PENDING.remove(listener, url);
    }

    /** Downloads the zip at url and unpacks it into folder/name. */
    public void O000O0O00OO0O0OOO0O(final String url, final String name, boolean isDaySkin, final O000O0O00OO0O0OOO0O_2 listener) {
        final File target = new File(FlashDataParser.folder(context, O0O00O0OO0OO0OO00O0), name);
        PENDING.put(listener, url);
        new Thread(() -> {
            boolean success;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                success = response.isSuccessful() && unzip(new ZipInputStream(response.body().byteStream()), target) > 0;
            } catch (Exception e) {
                success = false;
            }
            if (PENDING.remove(listener, url))
                listener.O000O0O0O0OO0OO0OO0(success);
        }).start();
    }

    private static int unzip(ZipInputStream zip, File target) throws Exception {
        int count = 0;
        byte[] buf = new byte[8192];
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ++count) {
            File f = new File(target, e.getName());
            if (e.isDirectory()) {
                f.mkdirs();
                continue;
            }
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                for (int n; (n = zip.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
        }
        return count;
    }
}
