/*
 * Drives the settings screen and the value editor through Robolectric activity controllers.
 * openSettings reaches SettingsScreen from the data screen's menu. row and sw find a child row and
 * its switch in the expandable list. openValue and enter open a ValueScreen from a row and close
 * it by typing a value. The tests cover the group names, radio sets, disabled rows, the
 * used-before list, refused values, and settings surviving a new process.
 */
package com.jalleza.netlogger;

import static com.jalleza.netlogger.DataModelMgr.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7, 8 and 9: the settings screen, the value editor and settings kept across starts. */
public class SettingsTest extends AppTestBase {
    ActivityController<SettingsScreen> settings;
    ActivityController<ValueScreen> value;
    SettingsView list;

    void openSettings() {
        start();
        shadowOf(screen).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The data screen pauses before the settings screen is set up and stops after, the order
        // Android uses when one activity covers another.
        controller.pause();
        settings = Robolectric.buildActivity(SettingsScreen.class, intent).setup();
        controller.stop();
        list = ReflectionHelpers.getField(settings.get(), "settingsView");
    }

    ViewGroup row(int group, int child) {
        // The group is expanded first, then the adapter is asked for the child view with no view
        // to reuse.
        list.expandGroup(group);
        return (ViewGroup) list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    Switch sw(int group, int child) {
        // The switch is the first child of the row's second child. text() reads the second child
        // of the row's first child.
        return (Switch) ((ViewGroup) row(group, child).getChildAt(1)).getChildAt(0);
    }

    void tap(int group, int child) {
        sw(group, child).performClick();
        // idle() lets work posted by the click run before the test checks the result.
        idle();
    }

    String text(int group, int child) {
        return ((TextView) ((ViewGroup) row(group, child).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    static boolean on(int id) {
        return DataModelMgr.getInstance().getBooleanValue(id);
    }

    static String model(int id) {
        return DataModelMgr.getInstance().getStringValue(id);
    }

    /** Taps a value row; returns the field of the ValueScreen it opens, or null if none opens. */
    TextView openValue(int group, int child) {
        row(group, child).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        // No started activity means the row did not open the editor. The tests rely on this for
        // disabled rows.
        if (intent == null) {
            return null;
        }
        // Same lifecycle order as openSettings, with the settings screen now the one covered.
        settings.pause();
        value = Robolectric.buildActivity(ValueScreen.class, intent).setup();
        settings.stop();
        DataView dataView = ReflectionHelpers.getField(value.get(), "dataView");
        return (TextView) dataView.getRowView(ValueScreen.E_DT_VALUE);
    }

    /** Types the text and presses the exit button; true if the editor closed and settings came back. */
    boolean enter(String text) {
        DataView dataView = ReflectionHelpers.getField(value.get(), "dataView");
        ((TextView) dataView.getRowView(ValueScreen.E_DT_VALUE)).setText(text);
        dataView.getRowView(ValueScreen.E_DT_EXIT).performClick();
        idle();
        // The editor finishing is the only sign the value was accepted. A refused value leaves it
        // open, and false is returned.
        if (!value.get().isFinishing()) {
            return false;
        }
        // The editor pauses, settings restarts and resumes, and only then is the editor stopped
        // and destroyed, matching a return to a covered activity.
        value.pause();
        settings.restart().resume();
        value.stop().destroy();
        return true;
    }

    ListView usedBefore() {
        // Finds the used-before list by position: the third child of the content view's first
        // child.
        return (ListView) ((ViewGroup) ((ViewGroup) value.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
    }

    @Test
    public void settingsShowTheFiveGroupsAndTheLogByUnitsAndFormatSwitchesActAsRadioSets() {
        openSettings();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.append(((TextView) ((ViewGroup) adapter.getGroupView(g, false, null, list)).getChildAt(0)).getText()).append(',');
        }
        assertEquals("Display,Logging,Units,Format,Lock,", groups.toString());
        // Group 1 is Logging, 2 Units, 3 Format and 4 Lock. Row 0 of Logging is by fix and row 2
        // by distance.
        assertTrue(sw(1, 0).isChecked());
        assertFalse(sw(1, 2).isChecked());

        tap(1, 2); // log by distance
        assertTrue(on(E_DT_LOG_BY_DISTANCE));
        assertFalse(on(E_DT_LOG_BY_FIX) || on(E_DT_LOG_BY_TIME) || sw(1, 0).isChecked());
        // With log by distance on, its interval row 3 is selectable. The fix interval at 1 and the
        // time interval at 5 are not.
        assertTrue(adapter.isChildSelectable(1, 3));
        assertFalse(adapter.isChildSelectable(1, 1) || adapter.isChildSelectable(1, 5));

        tap(2, 1); // US units
        assertTrue(on(E_DT_US_UNITS));
        assertFalse(on(E_DT_METRIC_UNITS) || on(E_DT_UK_UNITS) || sw(2, 0).isChecked());

        tap(3, 3); // CSV
        assertTrue(on(E_DT_CSV));
        assertFalse(on(E_DT_XML) || on(E_DT_JSON) || sw(3, 1).isChecked());
    }

    @Test
    public void aRadioSwitchStaysOnAndDisabledValuesDoNotOpenTheEditor() {
        openSettings();
        // Turning off the only format switch on is refused, so XML stays on.
        tap(3, 1); // XML off: refused, it comes back on
        assertTrue(sw(3, 1).isChecked() && on(E_DT_XML));
        tap(3, 0); // DMS, a plain switch beside the format set
        assertTrue(on(E_DT_DMS) && on(E_DT_XML));
        tap(1, 6); // delete log files off
        assertFalse(on(E_DT_DELETE_LOG_FILES));
        // With deleting off, the keep period row opens no editor, so null is returned.
        assertNull(openValue(1, 7)); // keep period
        assertNull(openValue(1, 3)); // distance interval, its switch is off
    }

    @Test
    public void anIntervalIsTypedChosenAndDeletedInTheValueEditor() {
        openSettings();
        assertEquals("5", openValue(1, 1).getText().toString()); // fix interval
        assertTrue(enter("12"));
        assertEquals("12", text(1, 1));
        assertEquals("12", model(E_DT_LOG_BY_FIX_INTERVAL));

        TextView field = openValue(1, 1);
        ListView used = usedBefore();
        // The list holds the 12 just entered first and the starting 5 second.
        assertEquals(2, used.getAdapter().getCount());
        assertEquals("12", used.getAdapter().getItem(0));
        used.performItemClick(null, 1, 1);
        assertEquals("5", field.getText().toString());
        // Menu item 1 switches to edit mode, where tapping an entry deletes it instead of choosing
        // it.
        shadowOf(value.get()).clickMenuItem(1); // edit mode
        used.performItemClick(null, 0, 0);
        assertEquals(1, used.getAdapter().getCount());
        assertEquals("5", used.getAdapter().getItem(0));
        // The field still holds 5 from the earlier pick, so entering it restores the starting
        // value.
        assertTrue(enter(field.getText().toString()));
        assertEquals("5", text(1, 1));
        assertEquals("5", model(E_DT_LOG_BY_FIX_INTERVAL));
    }

    @Test
    public void emptyNonNumericAndOutOfRangeValuesAreRefusedWithTheMessage() {
        openSettings();
        openValue(1, 7); // keep period, 0 to 365 days
        // Empty, non-numeric, above 365 and below 0 must each be refused with the toast.
        for (String entry : new String[] {"", "7d", "366", "-1"}) {
            ShadowToast.reset();
            assertFalse(entry, enter(entry));
            assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        }
        // The stored keep period is still 7, so the refused entries changed nothing.
        assertEquals("7", model(E_DT_LOG_FILE_KEEP_PERIOD));
        assertTrue(enter("365"));
        assertEquals("365", model(E_DT_LOG_FILE_KEEP_PERIOD));
        openValue(1, 1); // fix interval, from 1
        // The fix interval's minimum is 1, so 0 is refused and the editor stays open.
        assertFalse(enter("0"));
    }

    @Test
    public void settingsSetAreThereWhenTheAppStartsAnew() {
        openSettings();
        tap(1, 4); // log by time
        tap(2, 2); // UK units
        tap(3, 2); // JSON
        tap(4, 0); // lock
        openValue(1, 5);
        assertTrue(enter("30"));
        settings.pause().stop();

        // After newProcess(), both the model values and the rebuilt switches must show the earlier
        // choices.
        newProcess();
        openSettings();
        assertTrue(on(E_DT_LOG_BY_TIME) && on(E_DT_UK_UNITS) && on(E_DT_JSON) && on(E_DT_LOCK));
        assertFalse(on(E_DT_LOG_BY_FIX) || on(E_DT_METRIC_UNITS) || on(E_DT_XML));
        assertEquals("30", model(E_DT_LOG_BY_TIME_INTERVAL));
        assertTrue(sw(1, 4).isChecked() && sw(2, 2).isChecked() && sw(3, 2).isChecked() && sw(4, 0).isChecked());
        assertFalse(sw(1, 0).isChecked());
        assertEquals("30", text(1, 5));
    }
}
