package com.jalleza.netlogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

public class PlanViewTest extends AppTestBase {
    String draw() {
        screen.planView.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        screen.planView.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder("circles " + shadow.getCirclePaintHistoryCount());
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            text.append(", ").append(shadow.getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    void assertArea(double[]... points) {
        double[] area = {1e9, 0, 1e9, 0};
        for (double[] p : points) {
            Coordinate c = Geodetic.geogToUTM(p[0], p[1]);
            area = new double[] {Math.min(area[0], c.x), Math.max(area[1], c.x), Math.min(area[2], c.y),
                    Math.max(area[3], c.y)};
        }
        PlanView v = screen.planView;
        assertTrue(v.hasLimits);
        assertArrayEquals(area, new double[] {v.minX, v.maxX, v.minY, v.maxY}, 1e-6);
    }

    @Test
    public void loggedFixesGoToTheirConnectionsPlotAndTheAreaFollowsTheConnection() {
        start();
        dm().setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "1");
        double[] a = {51.5, -0.125}, b = {51.501, -0.124}, c = {51.503, -0.121}, d = {51.49, -0.13};
        network(ConnectivityManager.TYPE_WIFI);
        tap();
        fix(a[0], a[1], T);
        network(ConnectivityManager.TYPE_MOBILE);
        fix(b[0], b[1], T + 1000);
        fix(c[0], c[1], T + 2000);
        assertArea(b, c);
        network(-1);
        fix(d[0], d[1], T + 3000);
        assertEquals(1, dm().wifiConPosCacheDelegate.getNumCoordinates());
        assertEquals(2, dm().wanConPosCacheDelegate.getNumCoordinates());
        assertEquals(1, dm().noConPosCacheDelegate.getNumCoordinates());
        assertArea(d);
        // Only the plot of no connection has dots
        assertEquals("circles 1, 20 m, Changing scale…", draw());
        network(ConnectivityManager.TYPE_WIFI);
        assertArea(a);
        network(ConnectivityManager.TYPE_MOBILE);
        assertArea(b, c);
        // A new log starts with an empty plan view
        tap();
        tap();
        assertFalse(screen.planView.hasLimits);
        assertEquals(0, dm().wanConPosCacheDelegate.getNumCoordinates());
    }

    void setUnit(int unit) {
        // As the settings screen's radio set does: the others off, then the one chosen on
        for (int u = DataModelMgr.E_DT_METRIC_UNITS; u <= DataModelMgr.E_DT_UK_UNITS; u++) {
            if (u != unit) {
                dm().setBooleanValue(u, false);
            }
        }
        dm().setBooleanValue(unit, true);
    }

    @Test
    public void theScaleShowsInTheUnitsChosenWhileShowScaleIsOn() {
        start();
        // No point: 100 m fill 80% of the width; the bar fits in a third
        assertEquals("circles 0, 20 m", draw());
        setUnit(DataModelMgr.E_DT_US_UNITS);
        assertEquals("circles 0, 100 ft", draw());
        setUnit(DataModelMgr.E_DT_UK_UNITS);
        assertEquals("circles 0, 20 yd", draw());
        // Back from the settings screen
        dm().setBooleanValue(DataModelMgr.E_DT_SHOW_SCALE, false);
        controller.pause().stop().start().resume();
        idle();
        assertEquals("circles 0", draw());
    }

    @Test
    public void utmMatchesPointsWorkedOutByHand() {
        // On a central meridian: x is 500 km and y 0.9996 times the meridian arc (4984944.378 m at 45°)
        Coordinate c = Geodetic.geogToUTM(45, 9);
        assertEquals(500000, c.x, 1e-6);
        assertEquals(4982950.40, c.y, 0.01);
        // South of the equator 10000 km are added
        assertEquals(10000000 - 4982950.40, Geodetic.geogToUTM(-45, 9).y, 0.01);
        assertEquals(500000, Geodetic.geogToUTM(10, -3).x, 1e-6);
        // 3° west of the central meridian on the equator, at a zone's west edge (0°: zone 31)
        c = Geodetic.geogToUTM(0, 0);
        assertEquals(166021.44, c.x, 0.01);
        assertEquals(0, c.y, 1e-6);
        assertEquals(166021.44, Geodetic.geogToUTM(0, 12).x, 0.01);
        assertEquals(166021.44, Geodetic.geogToUTM(0, -180).x, 0.01);
        // 180° is the east edge of zone 60, 3° east of its central meridian
        assertEquals(833978.56, Geodetic.geogToUTM(0, 180).x, 0.01);
        // Off the meridian and the equator (zone 30), by Krüger's series to n^3
        c = Geodetic.geogToUTM(51.5, -0.125);
        assertEquals(699542.84, c.x, 0.01);
        assertEquals(5709348.64, c.y, 0.01);
    }

    @Test
    public void theScaleIsTheLongestRoundLengthWithinItsLimitInEachUnit() {
        Object[][] cases = {
                {Units.DistanceUnit.METRIC, 999.0, "500 m", 500.0},
                {Units.DistanceUnit.METRIC, 1000.0, "1 km", 1000.0},
                {Units.DistanceUnit.METRIC, 0.3, "0.2 m", 0.2},
                {Units.DistanceUnit.NONE, 2500.0, "2 km", 2000.0},
                {Units.DistanceUnit.USA, 1609.0, "5000 ft", 1524.0},
                {Units.DistanceUnit.USA, 1609.344, "1 mi", 1609.344},
                {Units.DistanceUnit.UK, 500.0, "500 yd", 457.2},
                {Units.DistanceUnit.UK, 9000.0, "5 mi", 8046.72},
        };
        // DataScreen sets the unit again when it starts
        for (Object[] c : cases) {
            Scale.setDistanceUnitType((Units.DistanceUnit) c[0]);
            Scale scale = new Scale((Double) c[1]);
            assertEquals(c[2], scale.text);
            assertEquals((Double) c[3], scale.length, 1e-9);
        }
    }
}
