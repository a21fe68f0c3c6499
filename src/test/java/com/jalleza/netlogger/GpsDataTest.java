/*
 * Checks the GPS rows. It covers decimal degrees with altitude, accuracy and speed to two
 * decimals, then degrees, minutes and seconds once the DMS setting is on. It also covers the
 * message and empty rows shown when permission is denied, when the device has no GPS provider, and
 * as the provider is switched off and on.
 */
package com.jalleza.netlogger;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GpsDataTest extends AppTestBase {
    /**
     * A no-fix state: the toast was shown, the signal row reads None and the last-fix row reads
     * Unknown.
     */
    void assertNoFix(String message) {
        assertTrue(ShadowToast.showedToast(message));
        assertEquals("None", row(DataScreen.E_DT_GPS_SIGNAL));
        assertEquals("Unknown", row(DataScreen.E_DT_LAST_FIX));
    }

    @Test
    public void fixesShowInTheRowsInDegreesThenInDms() {
        start();
        assertEquals("None", row(DataScreen.E_DT_GPS_SIGNAL));
        fix(51.4778, -0.0015, 45.5, 4.25f, 1.5f, new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis());
        assertTrue(ShadowToast.showedToast("GPS available"));
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        // The last-fix row shows 14 digits of local time followed by two decimals.
        assertEquals("20240102030405.00", row(DataScreen.E_DT_LAST_FIX));
        assertEquals("51.477800", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("-0.001500", row(DataScreen.E_DT_GPS_LON));
        assertEquals("45.50", row(DataScreen.E_DT_GPS_ALT));
        assertEquals("4.25", row(DataScreen.E_DT_GPS_ACC));
        assertEquals("1.50", row(DataScreen.E_DT_GPS_SPEED));

        DataModelMgr.getInstance().setBooleanValue(DataModelMgr.E_DT_DMS, true);
        fix(-33.8568, 151.2153, -2, 10, 0, new GregorianCalendar(2024, 0, 2, 3, 4, 6).getTimeInMillis());
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        assertEquals("20240102030406.00", row(DataScreen.E_DT_LAST_FIX));
        // 33.8568° is 33° plus 0.8568 × 60 = 51.408', so 51' and 0.408 × 60 = 24.48"; the minus
        // sign becomes S. Longitude 151.2153 gives 0.2153 × 60 = 12.918', so 12' and 55.08".
        assertEquals("33°51'24.48\"S", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("151°12'55.08\"E", row(DataScreen.E_DT_GPS_LON));
        assertEquals("-2.00", row(DataScreen.E_DT_GPS_ALT));
        assertEquals("10.00", row(DataScreen.E_DT_GPS_ACC));
        assertEquals("0.00", row(DataScreen.E_DT_GPS_SPEED));
    }

    @Test
    public void missingPermissionOrNoProviderGivesItsMessageAndNoFix() {
        // With fine location denied, the app shows "GPS not available", and the fix sent next
        // still leaves no fix shown.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        fix(51, 0, 0, 1, 0, 1000);
        assertNoFix("GPS not available");

        // The first activity is torn down and the statics reset, so the app starts again as a new
        // process.
        controller.pause().stop().destroy();
        newProcess();
        // With the GPS provider removed, the app reports that the device has no GPS.
        shadowOf(locationManager()).removeProvider(GPS_PROVIDER);
        start();
        assertNoFix("This device has no GPS");
    }

    @Test
    public void disabledProviderGivesItsMessageThenStatusFollowsTheProvider() {
        shadowOf(locationManager()).setProviderEnabled(GPS_PROVIDER, false);
        start();
        assertNoFix("GPS is not enabled");

        shadowOf(locationManager()).setProviderEnabled(GPS_PROVIDER, true);
        // Provider changes reach the app through the main looper, so the looper is idled before
        // checking.
        idle();
        assertTrue(ShadowToast.showedToast("GPS available"));
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));

        shadowOf(locationManager()).setProviderEnabled(GPS_PROVIDER, false);
        idle();
        assertEquals("GPS not available", ShadowToast.getTextOfLatestToast());
        assertEquals("None", row(DataScreen.E_DT_GPS_SIGNAL));
    }
}
