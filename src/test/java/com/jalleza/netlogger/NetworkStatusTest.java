/*
 * Checks how the data screen shows the connection. The type row's text and colour and the strength
 * row follow each connection change. WiFi strength shows the RSSI as set, and mobile strength
 * shows the signal level. With no connection, the screen reads the connection again 10 s later
 * even when no broadcast arrives. Both tests set the system service shadows before start() and
 * then drive changes through network().
 */
package com.jalleza.netlogger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkStatusTest extends AppTestBase {
    void assertType(String type, int colour, String strength) {
        // The colour belongs to the view, not the text. So the TextView comes from the screen's
        // dataView field, read by reflection, while row() supplies only the text.
        DataView dataView = ReflectionHelpers.getField(screen, "dataView");
        assertEquals(type, row(DataScreen.E_DT_NETWORK_TYPE));
        assertEquals(colour, ((TextView) dataView.getRowView(DataScreen.E_DT_NETWORK_TYPE)).getCurrentTextColor());
        assertEquals(strength, row(DataScreen.E_DT_NETWORK_STRENGTH));
    }

    @Test
    public void typeRowFollowsTheConnectionInItsColourWithTheStrength() {
        // This RSSI of -60 is what the strength row must show unchanged while WiFi is the
        // connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-60);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // LTE with an RSRP of -90 dBm: level 3 of 0 to 4
        SignalStrength lte = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-70, -90, -10, 10, 5, 10), new CellSignalStrengthNr());
        // The shadow is set before start(), so the screen can read this value when it begins.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(lte);
        start();
        network(ConnectivityManager.TYPE_WIFI);
        assertType("WiFi", DataScreen.WIFI_COLOUR, "-60");
        network(ConnectivityManager.TYPE_MOBILE);
        assertType("WAN", DataScreen.WAN_COLOUR, "3");
        // Type -1 means no connection: the row reads None, with strength 0.
        network(-1);
        assertType("None", DataScreen.NONE_COLOUR, "0");
    }

    @Test
    public void withNoConnectionTheConnectionIsReadAgain10sLater() {
        start();
        network(-1);
        // The connection comes back without a broadcast: only the recheck can see it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // At 9900 ms the 10 s recheck has not yet run, so the row must still read None even though
        // WiFi is now active.
        ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS);
        assertEquals("None", row(DataScreen.E_DT_NETWORK_TYPE));
        // The last 100 ms reach exactly 10 s, and the recheck picks up WiFi.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("WiFi", row(DataScreen.E_DT_NETWORK_TYPE));
    }
}
