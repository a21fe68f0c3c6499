/*
 * Base class for the Robolectric tests. Each test starts as a fresh process: the app's singletons
 * and screen counters are cleared, the permissions are granted, and then start brings up
 * DataScreen. Helpers drive the app from there: fix sends a GPS location after the main looper
 * moves on a second, network swaps the active connection and broadcasts the change, tap presses
 * the log button, and row reads a DataView row. Each helper idles the main looper so posted work
 * runs before the test checks its results.
 */
package com.jalleza.netlogger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app from DataScreen as the launcher does, with the permissions it asks for granted, and
 * feeds it GPS fixes and network states through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A fixed base time in milliseconds for fix timestamps; tests add offsets to it.
     */
    static final long T = 1700000000000L;

    Application app;
    ActivityController<DataScreen> controller;
    DataScreen screen;

    @Before
    public void newProcess() {
        // Robolectric keeps the app's statics from one test to the next: start each as a new process.
        ReflectionHelpers.setStaticField(DataModelMgr.class, "instance", null);
        ReflectionHelpers.setStaticField(FileLogger.class, "mgr", null);
        ReflectionHelpers.setStaticField(AndroidUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkMgr.class, "instance", null);
        ReflectionHelpers.setStaticField(PositionSensor.class, "instance", null);
        ReflectionHelpers.setStaticField(Screen.class, "numStartedScreens", 0);
        ReflectionHelpers.setStaticField(Screen.class, "suspended", false);
        // -1 leaves no group to reopen, since SettingsView.onStart expands only ids of 0 or more.
        SettingsAdapter.lastExpandedGroup = -1;
        app = RuntimeEnvironment.getApplication();
        // Granted before start. A test may deny one of these afterwards, before calling start, as
        // GpsDataTest does.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    DataScreen start() {
        // setup runs create, start and resume in order.
        controller = Robolectric.buildActivity(DataScreen.class).setup();
        screen = controller.get();
        // Runs the work the activity posted while starting.
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    void fix(double lat, double lon, long time) {
        // Altitude, accuracy and speed are all zero.
        fix(lat, lon, 0, 0, 0, time);
    }

    void fix(double lat, double lon, double alt, float accuracy, float speed, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(time);
        // The GPS request asks for a fix a second at most: let a second pass first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Stamped after the looper moves on, so the fix carries the current elapsed time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Hands the fix to the GPS listeners registered on the shadow LocationManager, as a device
        // update would.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /**
     * type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no connection.
     */
    void network(int type) {
        // Any negative type sets no active network.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The app learns of the change through this broadcast; idling lets its receiver run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static DataModelMgr dm() {
        return DataModelMgr.getInstance();
    }

    Button tap() {
        // Read by reflection. The button is returned so tests can check its label after the click.
        Button logButton = ReflectionHelpers.getField(screen, "logButton");
        logButton.performClick();
        idle();
        return logButton;
    }

    /**
     * Returns the text shown now in the row with the given DataScreen row id.
     */
    String row(int id) {
        DataView dataView = ReflectionHelpers.getField(screen, "dataView");
        return dataView.getRowValue(id);
    }
}
