/*
 * Activity that builds the settings list in code. It creates a SettingsView, makes DataModelMgr
 * its adapter's data delegate, and sets sizes from dimension resources. It then adds five groups
 * of switch and text rows and links switches to the rows they enable and to their radio siblings.
 * Switch states are read from DataModelMgr as each switch is added, and saveValues is called each
 * time the screen stops.
 */
package com.jalleza.netlogger;

import android.os.Bundle;

public class SettingsScreen extends Screen {
    private SettingsView settingsView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        createScreen();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        settingsView.onStart();
    }
    
    @Override
    protected void onStop() {
        // Values changed by switches or editors are saved before super.onStop, each time the
        // screen stops.
        DataModelMgr.getInstance().saveValues();
        
        super.onStop();
    }
    
    private void createScreen() {
        // The 5 given here matches the five addGroup calls below.
        settingsView = new SettingsView(this, 5);
        // This must be set before the first addSwitchChild call, which reads each switch's
        // starting state from the delegate.
        settingsView.listAdapter.dataDelegate = DataModelMgr.getInstance();
        
        // getDimension gives float pixels for text sizes applied with COMPLEX_UNIT_PX;
        // getDimensionPixelSize gives whole-pixel margins.
        settingsView.listAdapter.setGroupTextDims(getResources().getDimension(R.dimen.ss_list_group_text_size),
                                                  getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
                                                  getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin));
        settingsView.listAdapter.setChildTextDims(getResources().getDimension(R.dimen.ss_list_child_text_size),
                                                  getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                                                  getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin));
        settingsView.listAdapter.setCaretTextDims(getResources().getDimension(R.dimen.ss_list_caret_text_size),
                                                  getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin));
        
        settingsView.listAdapter.setSwitchDims(getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
                                               getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
                                               getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin));
        
        // Each group's capacity must be at least the number of rows added to it, or addChild
        // throws; the groups here take 1, 8, 3, 4 and 1 rows.
        settingsView.listAdapter.addGroup(getResources().getString(R.string.display), 1);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_scale), DataModelMgr.E_DT_SHOW_SCALE, 0, 0);
        
        settingsView.listAdapter.addGroup(getResources().getString(R.string.logging), 8);
        
        // The arguments 1 and 2 match the one interval row and the two radio siblings linked
        // below. The returned indices are positions inside the logging group.
        int logByFixIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.log_by_fix), DataModelMgr.E_DT_LOG_BY_FIX, 1, 2);
        int logByFixIntIndex = settingsView.listAdapter.addTextChild(getResources().getString(R.string.log_by_fix_interval), DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, true, ValueScreen.class);
        // The interval row is enabled or disabled whenever the log-by-fix switch is toggled.
        settingsView.listAdapter.addSwitchEnableSibling(logByFixIndex, logByFixIntIndex);
        
        int logByDistIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.log_by_distance), DataModelMgr.E_DT_LOG_BY_DISTANCE, 1, 2);
        int logByDistIntIndex = settingsView.listAdapter.addTextChild(getResources().getString(R.string.log_by_distance_interval), DataModelMgr.E_DT_LOG_BY_DISTANCE_INTERVAL, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(logByDistIndex, logByDistIntIndex);
        
        int logByTimeIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.log_by_time), DataModelMgr.E_DT_LOG_BY_TIME, 1, 2);
        int logByTimeIntIndex = settingsView.listAdapter.addTextChild(getResources().getString(R.string.log_by_time_interval), DataModelMgr.E_DT_LOG_BY_TIME_INTERVAL, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(logByTimeIndex, logByTimeIntIndex);
        
        // The three logging modes form a radio set, with each switch listing the other two.
        // Turning one on turns the others off and disables their interval rows.
        settingsView.listAdapter.addSwitchRadioSibling(logByFixIndex, logByDistIndex);
        settingsView.listAdapter.addSwitchRadioSibling(logByFixIndex, logByTimeIndex);
        
        settingsView.listAdapter.addSwitchRadioSibling(logByDistIndex, logByFixIndex);
        settingsView.listAdapter.addSwitchRadioSibling(logByDistIndex, logByTimeIndex);
        
        settingsView.listAdapter.addSwitchRadioSibling(logByTimeIndex, logByFixIndex);
        settingsView.listAdapter.addSwitchRadioSibling(logByTimeIndex, logByDistIndex);
        
        // With no radio siblings, the delete switch is a plain toggle that only enables or
        // disables the keep-period row.
        int deleteFilesIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.del_log_files), DataModelMgr.E_DT_DELETE_LOG_FILES, 1, 0);
        int logFileKeepPeriodIndex = settingsView.listAdapter.addTextChild(getResources().getString(R.string.log_file_keep_period), DataModelMgr.E_DT_LOG_FILE_KEEP_PERIOD, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(deleteFilesIndex, logFileKeepPeriodIndex);
        
        settingsView.listAdapter.addGroup(getResources().getString(R.string.units), 3);

        // Metric, US and UK units form a radio set: all three are linked pairwise below, so
        // exactly one can be turned on by a tap.
        int metricUnitsIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.metric_units), DataModelMgr.E_DT_METRIC_UNITS, 0, 2);
        int usUnitsIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.us_units), DataModelMgr.E_DT_US_UNITS, 0, 2);
        int ukUnitsIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.uk_units), DataModelMgr.E_DT_UK_UNITS, 0, 2);

        settingsView.listAdapter.addSwitchRadioSibling(metricUnitsIndex, usUnitsIndex);
        settingsView.listAdapter.addSwitchRadioSibling(metricUnitsIndex, ukUnitsIndex);
        settingsView.listAdapter.addSwitchRadioSibling(usUnitsIndex, metricUnitsIndex);
        settingsView.listAdapter.addSwitchRadioSibling(usUnitsIndex, ukUnitsIndex);
        settingsView.listAdapter.addSwitchRadioSibling(ukUnitsIndex, metricUnitsIndex);
        settingsView.listAdapter.addSwitchRadioSibling(ukUnitsIndex, usUnitsIndex);
        
        settingsView.listAdapter.addGroup(getResources().getString(R.string.format), 4);
        // The DMS switch stands alone in the format group, outside the XML, JSON and CSV radio
        // set.
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.dms), DataModelMgr.E_DT_DMS, 0, 0);
        
        int xmlFormatIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.xml), DataModelMgr.E_DT_XML, 0, 2);
        int jsonFormatIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.json), DataModelMgr.E_DT_JSON, 0, 2);
        int csvFormatIndex = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.csv), DataModelMgr.E_DT_CSV, 0, 2);
        
        settingsView.listAdapter.addSwitchRadioSibling(xmlFormatIndex, jsonFormatIndex);
        settingsView.listAdapter.addSwitchRadioSibling(xmlFormatIndex, csvFormatIndex);
        settingsView.listAdapter.addSwitchRadioSibling(jsonFormatIndex, xmlFormatIndex);
        settingsView.listAdapter.addSwitchRadioSibling(jsonFormatIndex, csvFormatIndex);
        settingsView.listAdapter.addSwitchRadioSibling(csvFormatIndex, xmlFormatIndex);
        settingsView.listAdapter.addSwitchRadioSibling(csvFormatIndex, jsonFormatIndex);
        
        settingsView.listAdapter.addGroup(getResources().getString(R.string.lock), 1);
        // Each E_DT_ value id is used once across all groups.
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.lock), DataModelMgr.E_DT_LOCK, 0, 0);
        
        // The view is shown only after every row and link has been registered.
        setContentView(settingsView);
    }
}
