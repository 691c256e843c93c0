/*
 * Checks that the XLog module writes each message both to the Android log, read back through
 * Robolectric's ShadowLog, and to log files on disk. File writes are checked by polling with
 * JsSide.waitFor until a file holds the expected line, so they may land after the console line.
 * Logger.init picks the folder the files go to, and defaultLogs is the folder under external
 * storage that xlogJob expects. Long messages are split on the console into tags that carry each
 * chunk's starting offset.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.os.Environment;
import android.util.Log;

import com.cyrilix.device.Logger;
import com.cyrilix.tiaotiaotang.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class XLogTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own JsSide.
     */
    private final JsSide js = new JsSide();

    private static File defaultLogs() {
        return new File(Environment.getExternalStorageDirectory(), "com.sample.app.logs");
    }

    /**
     * Joins the text of every file in dir; a missing folder lists as null and counts as empty.
     */
    private static String logFiles(File dir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) all.append(Files.readString(f.toPath()));
        return all.toString();
    }

    private static void awaitFileLine(String line) {
        awaitFileLine(defaultLogs(), line);
    }

    /**
     * Requiring the newline means a longer line that merely starts with the text does not match.
     * Read errors count as not yet written, so polling goes on.
     */
    private static void awaitFileLine(File dir, String line) {
        JsSide.waitFor(() -> {
            try {
                return logFiles(dir).contains(line + "\n");
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static List<String> console(String tag) {
        List<String> out = new ArrayList<>();
        // Each entry is the priority and the message length, so a 3000-character debug chunk shows
        // as 3:3000.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.type + ":" + item.msg.length());
        return out;
    }

    @Test
    public void xlogJob() {
        String[] levels = {"debug", "info", "warn", "error"};
        // invoke calls the module directly and synchronously, with no promise to wait for.
        for (String level : levels) js.instance.invoke("XLog", level, "xlog " + level);
        List<String> seen = new ArrayList<>();
        // Only the last four entries are compared, so earlier ReactNative output does not matter;
        // each level maps to its Log priority.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNative")) seen.add(item.type + " " + item.msg);
        assertEquals(List.of(Log.DEBUG + " xlog debug", Log.INFO + " xlog info", Log.WARN + " xlog warn",
                Log.ERROR + " xlog error"), seen.subList(seen.size() - 4, seen.size()));
        // A file line holds the level letter and the tag before the message.
        awaitFileLine(" D ReactNative xlog debug");
        awaitFileLine(" I ReactNative xlog info");
        awaitFileLine(" W ReactNative xlog warn");
        awaitFileLine(" E ReactNative xlog error");
    }

    @Test
    public void initWritesToTheGivenFolderOrToNoFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        Logger.init(dir.getAbsolutePath());
        js.instance.invoke("XLog", "info", "given folder");
        awaitFileLine(dir, " I ReactNative given folder");
        // An empty folder turns file output off. The sleep gives any write time to land before
        // both folders are searched for the message.
        Logger.init("");
        js.instance.invoke("XLog", "info", "console only");
        Thread.sleep(300);
        assertFalse(logFiles(defaultLogs()).contains("console only") || logFiles(dir).contains("console only"));
    }

    @Test
    public void longLinesChunked() {
        // 7000 characters at debug split into tags ReactNative0, ReactNative3000 and
        // ReactNative6000, holding 3000, 3000 and 1000 characters; the last chunk is 999 d's and
        // the final !.
        String longLine = "d".repeat(6999) + "!";
        js.instance.invoke("XLog", "debug", longLine);
        // 3001 characters leave a 1-character second chunk, while exactly 6000 fill two chunks
        // with no third.
        js.instance.invoke("XLog", "info", "i".repeat(3001));
        js.instance.invoke("XLog", "error", "e".repeat(6000));
        assertEquals(List.of(Log.DEBUG + ":3000", Log.INFO + ":3000", Log.ERROR + ":3000"), console("ReactNative0"));
        assertEquals(List.of(Log.DEBUG + ":3000", Log.INFO + ":1", Log.ERROR + ":3000"), console("ReactNative3000"));
        assertEquals(List.of(Log.DEBUG + ":1000"), console("ReactNative6000"));
        assertEquals("d".repeat(999) + "!", ShadowLog.getLogsForTag("ReactNative6000").get(0).msg);
        js.instance.invoke("XLog", "warn", "w".repeat(4000));
        js.instance.invoke("XLog", "info", "i".repeat(3000));
        // A 4000-character warn is logged whole under the plain tag, and so is an info of exactly
        // 3000. Only lengths above 3000 are split, and warn is not split here at all.
        assertEquals(List.of(Log.WARN + ":4000", Log.INFO + ":3000"), console("ReactNative"));
        // The file keeps the 7000-character line unsplit.
        awaitFileLine(" D ReactNative " + longLine);
    }
}
