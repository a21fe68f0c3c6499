package com.jalleza.netlogger;

import android.app.Activity;
import android.widget.ExpandableListView;

/**
 * The settings list: groups that expand to their children, shown through listAdapter.
 */
class SettingsView extends ExpandableListView {
    SettingsAdapter listAdapter = null;
    
    SettingsView(Activity activity, int maxNumGroups) {
        super(activity);
        
        listAdapter = new SettingsAdapter(activity, maxNumGroups);
        setAdapter(listAdapter);
    }
    
    /**
     * Refreshes the rows, so values edited in the value editor show, and reopens the group last
     * used.
     */
    void onStart() {
        listAdapter.notifyDataSetChanged();
        
        if (SettingsAdapter.lastExpandedGroup >= 0) {
            expandGroup(SettingsAdapter.lastExpandedGroup);
        }
    }
}
