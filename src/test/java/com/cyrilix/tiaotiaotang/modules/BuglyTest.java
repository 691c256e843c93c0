/*
 * Checks that the Bugly module passes the user id and an error log on to CrashReport.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.cyrilix.tiaotiaotang.JsSide;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BuglyTest {

    @Test
    public void userIdAndErrorLogReachCrashReport() {
        JsSide js = new JsSide();
        // A unique tag keeps the check from matching values left by other tests; the newest posted
        // exception must carry the log.
        String tag = "u" + System.nanoTime();
        js.instance.invoke("Bugly", "setUserId", tag);
        js.instance.invoke("Bugly", "reportErrorLog", "boom " + tag);
        assertEquals(tag, CrashReport.getUserId());
        List<Throwable> posted = CrashReport.getPostedExceptions();
        assertEquals("boom " + tag, posted.get(posted.size() - 1).getMessage());
    }
}
