/*
 * Logs to the Android console and, when a log directory is set, to a file through a background
 * writer. Each public call checks enabled and writes to Log, splitting messages over 3000
 * characters in d, i and e. record then appends a timestamped line to a shared StringBuffer and
 * starts a writer thread if none is running. That thread takes the whole buffer every 50 ms,
 * appends it to the open file and exits after ten empty polls. init must run first, because it
 * sets enabled and the directory that file logging depends on.
 */
package com.cyrilix.device;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Locale;

public class Logger {

    /**
     * Non-null while a writer thread is alive. It is volatile so that record's unlocked check sees
     * the writer thread's reset to null.
     */
    static volatile Thread writerThread;
    private static Runnable writerRunnable;

    /**
     * Pending text. The writer thread swaps it for null under the class lock, and the next record
     * call creates a new one.
     */
    static StringBuffer buffer;
    /**
     * The open log file, appended and flushed only by the writer thread. init closes and replaces
     * it.
     */
    static FileWriter writer;
    private static String logDir;

    public static boolean enabled;
    private static boolean consoleEnabled;

    /**
     * As a static synchronized method, record already holds the Logger.class monitor, so the inner
     * synchronized block re-enters the same lock. The writer thread's swap competes for that same
     * lock.
     */
    private static synchronized void record(final String lev, final String tag, final String msg) {
        StringBuffer buf = buffer;
        if (buf == null) {
            buf = new StringBuffer();
            buffer = buf;
        }
        try {
            buf.append(timestamp())
                    .append(" ").append(lev)
                    .append(" ").append(tag)
                    .append(" ").append(msg)
                    .append('\n');

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A running writer thread will pick up the new text on its next poll, so no thread is
        // started.
        if (writerThread != null) {
            return;
        }
        try {
            synchronized (Logger.class) {
                if (writerThread != null) {
                    return;
                }
                if (writerRunnable == null) {
                    writerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // the thread ends after 10 polls in a row find nothing to write
                            int i = 0;
                            while (++i <= 10) {
                                try {
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Taking the reference and nulling the field under the lock
                                // hands this buffer to the writer, so no record call appends to it
                                // afterwards. The next record call creates a fresh one.
                                StringBuffer buf;
                                synchronized (Logger.class) {
                                    buf = buffer;
                                    buffer = null;
                                }
                                if (buf == null) {
                                    continue;
                                }
                                // A non-empty buffer resets the idle count, so steady logging
                                // keeps the thread alive. With nothing to write, it lives about 10
                                // × 50 ms = 500 ms.
                                i = 0;
                                if (writer == null) {
                                    // When the file cannot be opened, the text already taken from
                                    // the buffer is not written, and polling goes on.
                                    if (!openLogFile()) {
                                        continue;
                                    }
                                }
                                if (writer != null) {
                                    try {
                                        writer.append(buf.toString());
                                        writer.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            // Clearing the field under the lock lets the next record call start a
                            // fresh thread.
                            synchronized (Logger.class) {
                                writerThread = null;
                            }
                        }
                    };
                }
                // The Runnable is built once and reused by every later writer thread.
                writerThread = new Thread(writerRunnable,"sample_log");
            }
            writerThread.start();
        } catch (OutOfMemoryError e) {
            writerThread = null;
        } catch (Exception e) {
            writerThread = null;
        }
    }

    /**
     * Fields are not zero-padded, so minute 5 prints as 5, not 05. The same string names the log
     * file.
     */
    private static String timestamp() {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%d-%d-%d-%d.%d.%d.%d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND),
                c.get(Calendar.MILLISECOND));
    }

    /**
     * Creates the directory and opens a new file named by the current timestamp in append mode.
     * Each open, whether from init or from the writer when writer is null, starts a new file. With
     * logDir null the File constructor throws, which is caught and reported as false.
     */
    static boolean openLogFile() {
        try {
            new File(logDir).mkdirs();
            writer = new FileWriter(new File(logDir, timestamp()+".log"), true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns on console and file logging, closes any open file and opens a new one. A null
     * directory means the default external-storage folder; an empty one turns file logging off.
     */
    public static void init(String logDir) {
        if (logDir == null) {
            logDir = new File(Environment.getExternalStorageDirectory(), "com.sample.app.logs").getAbsolutePath();
        }
        enabled = true;
        consoleEnabled = true;
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            writer = null;
        }
        // An empty directory leaves logDir null, so the log methods skip record and write only to
        // the console.
        if (TextUtils.isEmpty(logDir)) {
            Logger.logDir = null;
        } else {
            Logger.logDir = logDir;
            openLogFile();
        }
    }

    public static void d(String tag, String s) {
        if (!enabled) {
            return;
        }
        if (consoleEnabled) {
            // Long messages go out in 3000-character pieces, each tagged with its start offset.
            // For example, 7000 characters give tags tag0, tag3000 and tag6000 holding 3000, 3000
            // and 1000 characters. The file still gets the whole message as one record.
            if(s.length() >3000){
                for(int i=0;i<s.length();i=i+3000){
                    if((i+3000)<s.length()){
                        Log.d(tag+i, s.substring(i, i+3000));
                    }else{
                        Log.d(tag+i,s.substring(i));
                    }
                }
            }else{
                Log.d(tag, s);
            }
        }
        if (logDir != null) {
            record("D", tag, s);
        }
    }

    public static void d(String tag, String fmt , Object... args) {
        if (!enabled) {
            return;
        }
        // Checking enabled here avoids the String.format work when logging is off.
        d(tag, String.format(Locale.getDefault(), fmt, args));
    }

    public static void i(String tag, String s) {
        if (!enabled) {
            return;
        }
        if (consoleEnabled) {
            if(s.length() >3000){
                for(int i=0;i<s.length();i=i+3000){
                    if((i+3000)<s.length()){
                        Log.i(tag+i, s.substring(i, i+3000));
                    }else{
                        Log.i(tag+i,s.substring(i));
                    }
                }
            }else{
                Log.i(tag, s);
            }
        }
        if (logDir != null) {
            record("I", tag, s);
        }
    }

    public static void i(String tag, String fmt , Object... args) {
        if (!enabled) {
            return;
        }
        i(tag, String.format(Locale.getDefault(), fmt, args));
    }

    public static void w(String tag, String s) {
        if (!enabled) {
            return;
        }
        if (consoleEnabled) {
            // Unlike d, i and e, w does not split long messages.
            Log.w(tag, s);
        }
        if (logDir != null) {
            record("W", tag, s);
        }
    }

    public static void w(String tag, String fmt , Object... args) {
        if (!enabled) {
            return;
        }
        w(tag, String.format(Locale.getDefault(), fmt, args));
    }

    public static void e(String s) {
        if (!enabled) {
            return;
        }
        e("sample_L", s);
    }

    public static void logException(Throwable t) {
        if (!enabled) {
            return;
        }
        e("EXCEPTION", Log.getStackTraceString(t));
    }

    public static void logException(String tag, Throwable t) {
        if (!enabled) {
            return;
        }
        e(tag, Log.getStackTraceString(t));
    }

    public static void e(String tag, String s) {
        if (!enabled) {
            return;
        }
        if (consoleEnabled) {
            if(s.length() >3000){
                for(int i=0;i<s.length();i=i+3000){
                    if((i+3000)<s.length()){
                        // Console pieces in e pass through StringDecoder.decode, while record
                        // below receives s unchanged.
                        Log.e(tag+i, StringDecoder.decode(s.substring(i, i+3000)));
                    }else{
                        Log.e(tag+i,StringDecoder.decode(s.substring(i)));
                    }
                }
            }else{
                Log.e(tag,  StringDecoder.decode(s));
            }


        }
        if (logDir != null) {
            record("E", tag, s);
        }
    }

    public static void e(String tag, String fmt , Object... args) {
        if (!enabled) {
            return;
        }
        e(tag, String.format(Locale.getDefault(), fmt, args));
    }

}
