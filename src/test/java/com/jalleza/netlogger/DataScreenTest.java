package com.jalleza.netlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DataScreenTest extends AppTestBase {
    @Test
    public void startShowsTheRowsThePlanViewTheButtonAndTheDisclosure() {
        start();
        String[] labels = {"Network type:", "Network strength:", "GPS status:", "Last fix:", "Latitude:",
                "Longitude:", "Altitude:", "Accuracy:", "Speed:", "Fixes logged:"};
        DataView dataView = ReflectionHelpers.getField(screen, "dataView");
        for (int id = 1; id <= 10; id++) {
            assertNotNull(dataView.getRowView(id));
        }
        assertEquals("Unknown", row(DataScreen.E_DT_LAST_FIX));
        assertEquals("0", row(DataScreen.E_DT_NUM_FIXES));
        assertNotNull(screen.planView.getParent());
        Button logButton = ReflectionHelpers.getField(screen, "logButton");
        assertEquals("Start logging", logButton.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NetLogger collects location data"));
    }
}
