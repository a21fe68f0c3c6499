/*
 * Checks logging driven by the log button. It covers files named with a timestamp and the format's
 * extension in the log directory, the count shown as fixes are written, the lock, each log-by rule
 * at its interval, and the exact line each format writes. logged switches on one rule, runs one
 * log over the given fixes and returns its count; time moves on between logs so each run's fixes
 * come later than the previous run's.
 */
package com.jalleza.netlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoggingTest extends AppTestBase {
    /**
     * Every 14-digit timestamp with its decimals becomes D, so the expected text holds no local
     * time.
     */
    static String read(String path) throws Exception {
        // The fix time is shown in the local time zone: replace it
        return new String(Files.readAllBytes(Paths.get(path))).replaceAll("\\d{14}\\.\\d+", "D");
    }

    @Test
    public void logButtonLogsEveryFifthFixToANewFileAndStopsAndClosesIt() throws Exception {
        start();
        // tap returns the button, whose label reads "Stop logging" once logging is on.
        assertEquals("Stop logging", tap().getText().toString());
        String dir = FileLogger.getInstance().getLogDir();
        assertEquals("Logging to " + dir, ShadowToast.getTextOfLatestToast());
        // The 1st and 6th are logged, and each shows in the count at once
        for (int i = 0; i < 6; i++) {
            fix(51.5, -0.125, T + i * 1000);
            // Fix 0 gives a count of 1 and fix 5 gives 2, each shown right after the fix arrives.
            assertEquals(i < 5 ? "1" : "2", row(DataScreen.E_DT_NUM_FIXES));
        }
        String file = FileLogger.getInstance().getLogFile();
        // The name is ANDROID_, 14 digits and .xml, the default format.
        assertTrue(file, new File(file).getName().matches("ANDROID_\\d{14}\\.xml"));
        assertEquals(dir, new File(file).getParent());
        assertEquals("Start logging", tap().getText().toString());
        assertFalse(dm().getLogDataToFile());
        // After stopping, a later fix adds no line, so two lines remain.
        fix(51.5, -0.125, T + 9000);
        assertEquals(2, read(file).split("\n").length);
    }

    @Test
    public void withTheLockOnATapGivesTheLockedMessageAndChangesNothing() {
        start();
        tap();
        // The lock is set while logging, so the tap leaves logging on.
        dm().setBooleanValue(DataModelMgr.E_DT_LOCK, true);
        assertEquals("Stop logging", tap().getText().toString());
        assertEquals("Logging is locked", ShadowToast.getTextOfLatestToast());
        assertTrue(dm().getLogDataToFile());
    }

    /**
     * Advanced by 100000 ms after each log, so the next run's fixes come later.
     */
    long time = T;

    int logged(int rule, String interval, double[][] fixes) {
        // Exactly one of the three rules is on.
        dm().setBooleanValue(DataModelMgr.E_DT_LOG_BY_FIX, rule == DataModelMgr.E_DT_LOG_BY_FIX);
        dm().setBooleanValue(DataModelMgr.E_DT_LOG_BY_DISTANCE, rule == DataModelMgr.E_DT_LOG_BY_DISTANCE);
        dm().setBooleanValue(DataModelMgr.E_DT_LOG_BY_TIME, rule == DataModelMgr.E_DT_LOG_BY_TIME);
        // The interval has the id rule + 1, so each rule's interval id follows its switch id.
        dm().setStringValue(rule + 1, interval);
        tap();
        for (double[] f : fixes) {
            // Each entry is {latitude, longitude, millisecond offset}.
            fix(f[0], f[1], time + (long) f[2]);
        }
        time += 100000;
        tap();
        return dm().getNumFixesLogged();
    }

    @Test
    public void eachLogByRuleLogsAtOrPastItsIntervalOnly() {
        start();
        // Distance trace: 0.00008 is about 8.9 m from 0 and is skipped; 0.00016, about 17.8 m, is
        // logged; 0.00025 is 10 m less a little from that and is skipped; 0.00027, about 12.2 m
        // on, is logged, making 3. Time trace: 0, 5000 and 11000 are logged, making 3.
        double[][] fixes = new double[11][];
        for (int i = 0; i < 11; i++) {
            // Eleven fixes on one spot, a second apart.
            fixes[i] = new double[] {0, 0, i * 1000};
        }
        // The 1st, 4th, 7th and 10th: three fixes apart
        assertEquals(4, logged(DataModelMgr.E_DT_LOG_BY_FIX, "3", fixes));
        // 0.0001 degree of longitude on the equator is 11.1 m: more than 10 m from the last logged
        // fix, not from the last fix
        assertEquals(3, logged(DataModelMgr.E_DT_LOG_BY_DISTANCE, "10", new double[][] {{0, 0, 0},
                {0, 0.00008, 1000}, {0, 0.00016, 2000}, {0, 0.00025, 3000}, {0, 0.00027, 4000}}));
        // Exactly the interval is not past it
        assertEquals(1, logged(DataModelMgr.E_DT_LOG_BY_DISTANCE, "0", new double[][] {{0, 0, 0},
                {0, 0, 1000}}));
        // At 5 s and at 6 s from the last logged fix, not at 3 s or 4.999 s
        assertEquals(3, logged(DataModelMgr.E_DT_LOG_BY_TIME, "5", new double[][] {{0, 0, 0},
                {0, 0, 3000}, {0, 0, 5000}, {0, 0, 9999}, {0, 0, 11000}}));
    }

    // Two fixes in the format, read after setting a format closes the file
    String logTwoFixes(int format) throws Exception {
        // Only the chosen format's switch is on while the two fixes are written.
        dm().setBooleanValue(DataModelMgr.E_DT_XML, format == DataModelMgr.E_DT_XML);
        dm().setBooleanValue(DataModelMgr.E_DT_JSON, format == DataModelMgr.E_DT_JSON);
        dm().setBooleanValue(DataModelMgr.E_DT_CSV, format == DataModelMgr.E_DT_CSV);
        // time moves on before each fix, so the two fixes are a second apart.
        fix(-33.865, 151.2094, time += 1000);
        fix(-33.865, 151.2094, time += 1000);
        String file = FileLogger.getInstance().getLogFile();
        // Switching the format closes the file so it can be read in full; the next call's fixes go
        // to a new file.
        dm().setBooleanValue(format, true);
        // The timestamp in the file name becomes D too, giving for example ANDROID_D.xml.
        return new File(file).getName().replaceAll("\\d{14}", "D") + "\n" + read(file);
    }

    @Test
    public void eachFormatWritesItsLinesToAFileWithItsExtension() throws Exception {
        start();
        // No network, so each line shows None and signal strength 0.
        network(-1);
        // An interval of 1 writes every fix, so both fixes appear in each format.
        dm().setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "1");
        tap();
        String xml = "<Fix><DateTime>D</DateTime><GPSLatitude>-33.865000</GPSLatitude>"
                + "<GPSLongitude>151.209400</GPSLongitude><GPSAltitude>0.00</GPSAltitude><Heading>0.00</Heading>"
                + "<GPSAccuracy>0.00</GPSAccuracy><GPSSpeed>0.00</GPSSpeed><GPSNumSatellites>0</GPSNumSatellites>"
                + "<NetworkType>None</NetworkType><NetworkSignalStrength>0</NetworkSignalStrength></Fix>\n";
        assertEquals("ANDROID_D.xml\n" + xml + xml, logTwoFixes(DataModelMgr.E_DT_XML));
        String json = "{ \"DateTime\": \"D\", \"GPSLatitude\": \"-33.865000\", "
                + "\"GPSLongitude\": \"151.209400\", \"GPSAltitude\": \"0.00\", \"Heading\": \"0.00\", "
                + "\"GPSAccuracy\": \"0.00\", \"GPSSpeed\": \"0.00\", \"GPSNumSatellites\": \"0\", "
                + "\"NetworkType\": \"None\", \"NetworkSignalStrength\": \"0\" }\n";
        assertEquals("ANDROID_D.json\n" + json + json, logTwoFixes(DataModelMgr.E_DT_JSON));
        String csv = "D;-33.865000;151.209400;0.00;0.00;0.00;0.00;0;None;0\n";
        // The CSV file begins with a header line of field names, separated by semicolons like the
        // values.
        assertEquals("ANDROID_D.csv\nDateTime;GPSLatitude;GPSLongitude;GPSAltitude;Heading;GPSAccuracy;GPSSpeed;"
                + "GPSNumSatellites;NetworkType;NetworkSignalStrength\n" + csv + csv, logTwoFixes(DataModelMgr.E_DT_CSV));
    }
}
