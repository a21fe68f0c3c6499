/*
 * Checks the removal of old log files. Files named ANDROID_ plus a yyyyMMddHHmmss timestamp are
 * dated a given number of days back. Leaving the screen or saving settings must remove those older
 * than the keep period and leave newer or non-matching files. Nothing is removed when deleting is
 * off. The checks poll with removed().
 */
package com.jalleza.netlogger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class OldLogFilesTest extends AppTestBase {
    File logFile(int daysBack) throws Exception {
        // One day is 86400000 ms. The long literal keeps the product from overflowing: 30 *
        // 86400000 is 2592000000, beyond the int maximum.
        Date date = new Date(System.currentTimeMillis() - daysBack * 86400000L);
        File file = new File(FileLogger.getInstance().getLogDir(),
                "ANDROID_" + new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".xml");
        // createNewFile returns false if the name already exists, so each file made here must be
        // new.
        assertTrue(file.createNewFile());
        return file;
    }

    // The files are removed on a thread of their own
    static boolean removed(File file, long waitMs) throws InterruptedException {
        // Polls every 20 ms up to waitMs and returns as soon as the file is gone. A file that
        // stays therefore costs the full wait.
        for (long t = 0; file.exists() && t < waitMs; t += 20) {
            Thread.sleep(20);
        }
        return !file.exists();
    }

    @Test
    public void leavingTheScreenSavesTheSettingsAndRemovesFilesOlderThanTheKeepPeriod() throws Exception {
        start();
        File old = logFile(30), today = logFile(0);
        controller.pause().stop();
        assertTrue(removed(old, 5000));
        assertTrue(today.exists());
    }

    @Test
    public void theKeepPeriodAndTheDeleteSettingChooseTheFilesRemoved() throws Exception {
        start();
        DataModelMgr dm = DataModelMgr.getInstance();
        dm.setStringValue(DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD, "40");
        File tooOld = logFile(41), kept = logFile(39);
        File undated = new File(FileLogger.getInstance().getLogDir(), "notes.txt");
        assertTrue(undated.createNewFile());
        // The removal checks follow saveValues(), after the keep period was changed to 40.
        dm.saveValues();
        assertTrue(removed(tooOld, 5000));
        assertTrue(kept.exists());
        assertTrue(undated.exists());
        // A keep period of one day keeps yesterday's file, whatever the time of day
        dm.setStringValue(DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD, "1");
        File yesterday = logFile(1), dayBefore = logFile(2);
        dm.saveValues();
        assertTrue(removed(dayBefore, 5000));
        assertTrue(yesterday.exists());
        // Off: nothing is removed
        dm.setBooleanValue(DataModelMgr.E_DT_DELETE_LOG_FILES, false);
        tooOld = logFile(41);
        dm.saveValues();
        // False after the full second means the 41-day-old file survived with deleting off.
        assertFalse(removed(tooOld, 1000));
    }
}
