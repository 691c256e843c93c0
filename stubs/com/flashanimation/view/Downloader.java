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

public class Downloader {

    public interface DownloadCallback {
        void onProgress(float progress);

        void onComplete(boolean success);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Pending listener -> its url. */
    private static final Map<DownloadCallback, String> PENDING = Collections.synchronizedMap(new HashMap<>());

    private final Context context;
    public String downloadFlashDir; // folder to unpack into; relative lies under the files dir

    public Downloader(Context context) {
        this.context = context;
    }

    /** Drops the pending listener of url: it is not told the result. */
    public static void removeCallback(String url, DownloadCallback listener) {
        PENDING.remove(listener, url);
    }

    /** Downloads the zip at url and unpacks it into folder/name. */
    public void downloadAnimFile(final String url, final String name, boolean isDaySkin, final DownloadCallback listener) {
        final File target = new File(FlashDataParser.folder(context, downloadFlashDir), name);
        PENDING.put(listener, url);
        new Thread(() -> {
            boolean success;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                success = response.isSuccessful() && unzip(new ZipInputStream(response.body().byteStream()), target) > 0;
            } catch (Exception e) {
                success = false;
            }
            if (PENDING.remove(listener, url))
                listener.onComplete(success);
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
