/*
 * Checks DataScreen end to end: the rows, plan view, log button and disclosure toast on start;
 * what the settings, clear, screenshot and exit menu items leave behind; the message for a
 * screenshot that cannot be written; GPS stopping only when no screen of the app is started; and a
 * second log writing its own first fix. Each test relies on AppTestBase's fresh-process setup.
 */
package com.jalleza.netlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DataScreenTest extends AppTestBase {
    @Test
    public void startShowsTheRowsThePlanViewTheButtonAndTheDisclosure() {
        start();
        String[] labels = {"Network type:", "Network strength:", "GPS status:", "Last fix:", "Latitude:",
                "Longitude:", "Altitude:", "Accuracy:", "Speed:", "Fixes logged:"};
        DataView dataView = ReflectionHelpers.getField(screen, "dataView");
        // Row ids 1 to 10 follow the label order, so labels[id - 1] is the expected label.
        for (int id = 1; id <= 10; id++) {
            // The label is the first child of the layout that holds the row's value view.
            TextView label = (TextView) ((ViewGroup) dataView.getRowView(id).getParent()).getChildAt(0);
            assertEquals(labels[id - 1], label.getText().toString());
        }
        assertEquals("Unknown", row(DataScreen.E_DT_LAST_FIX));
        assertEquals("0", row(DataScreen.E_DT_NUM_FIXES));
        assertTrue(screen.planView.getParent() != null);
        Button logButton = ReflectionHelpers.getField(screen, "logButton");
        assertEquals("Start logging", logButton.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NetLogger collects location data"));
    }

    @Test
    public void menuOpensSettingsClearsTakesAScreenshotAndExits() throws Exception {
        start();
        // Logging is turned on so the fix is kept in the plan's coordinate caches.
        tap();
        fix(51.0, -1.0, 1000);
        assertEquals(1, planPoints());

        shadowOf(screen).clickMenuItem(R.id.settings);
        // Only the launch intent is checked; the settings activity is not built here.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsScreen.class.getName(), intent.getComponent().getClassName());

        shadowOf(screen).clickMenuItem(R.id.clear);
        // Clear empties all three caches.
        assertEquals(0, planPoints());

        shadowOf(screen).clickMenuItem(R.id.screenshot);
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message.startsWith("Screenshot saved to "));
        File png = new File(message.substring("Screenshot saved to ".length()));
        // The screenshot lands in the same directory as the log files.
        assertEquals(FileLogger.getInstance().getLogDir(), png.getParent());
        // The name is NetLogger_, 14 digits and .png, and the file is not empty.
        assertTrue(png.getName().matches("NetLogger_\\d{14}\\.png") && png.length() > 0);

        // Changed just before exit to show that settings are saved on the way out.
        DataModelMgr.getInstance().setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "7");
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
        // Exit removes the GPS listener, closes the log file, unregisters the connectivity
        // receiver and stores settings; the stored "LGFI" string begins with the new interval.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertNull(FileLogger.getInstance().getLogFile());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(app.getSharedPreferences("NetLogger", Context.MODE_PRIVATE).getString("LGFI", "").startsWith("7"));
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsReported() throws Exception {
        start();
        // Replaces the log directory with a plain one-byte file of the same name, so the
        // screenshot cannot be written there.
        File dir = new File(FileLogger.getInstance().getLogDir());
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        Files.write(dir.toPath(), new byte[] {1});

        shadowOf(screen).clickMenuItem(R.id.screenshot);
        assertEquals("Problem saving screenshot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheAppStopsGpsAndComingBackStartsIt() {
        start();
        shadowOf(screen).clickMenuItem(R.id.settings);
        ActivityController<SettingsScreen> settings = Robolectric.buildActivity(SettingsScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        // Settings starts before DataScreen stops, and DataScreen resumes before settings stops,
        // so at every moment one screen is started and GPS keeps running.
        controller.pause().stop();
        settings.pause();
        controller.restart().resume();
        settings.stop().destroy();
        assertFalse(ShadowToast.showedToast("GPS stopped"));

        // Now no screen is started, so GPS stops and its listener is removed.
        controller.pause().stop();
        assertTrue(ShadowToast.showedToast("GPS stopped"));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        // Resuming starts GPS again, and the next fix shows in the latitude row.
        controller.restart().resume();
        assertTrue(ShadowToast.showedToast("GPS restarted"));
        fix(52.0, 0.5, 2000);
        assertEquals("52.000000", row(DataScreen.E_DT_GPS_LAT));
    }

    @Test
    public void aSecondLogWritesItsFirstFix() throws Exception {
        start();
        tap();
        // Twelve fixes a second apart under the first log.
        for (int i = 1; i <= 12; i++) {
            fix(50.0, i / 1000.0, i * 1000L);
        }
        tap();

        // The second log starts with no fix yet, so the fix at longitude 0.2 is its first.
        tap();
        fix(50.0, 0.2, 13000);
        fix(50.0, 0.3, 14000);
        fix(50.0, 0.4, 15000);
        String file = FileLogger.getInstance().getLogFile();
        tap();

        String log = new String(Files.readAllBytes(new File(file).toPath()));
        assertEquals("<Fix>", log.substring(0, 5));
        // Only one line is written: under the default rule only every fifth fix is written, as
        // LoggingTest shows, so the fixes at 0.3 and 0.4 are skipped.
        assertEquals(1, log.split("\n").length);
        assertTrue(log.contains("<GPSLongitude>0.200000</GPSLongitude>"));
        // The count restarts with each log, so it reads 1 rather than the first log's total.
        assertEquals("1", row(DataScreen.E_DT_NUM_FIXES));
    }

    /**
     * Sums the points held in the three coordinate caches, one per connection kind.
     */
    private int planPoints() {
        DataModelMgr model = DataModelMgr.getInstance();
        return model.noConPosCacheDelegate.getNumCoordinates() + model.wanConPosCacheDelegate.getNumCoordinates()
                + model.wifiConPosCacheDelegate.getNumCoordinates();
    }
}
